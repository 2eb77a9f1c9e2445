package com.sysalor.cxs.crypto;

/**
 * <code>Cipher</code> is the abstract super class for all ciphers. The
 * <code>Cipher</code> class provides generic methods for generating key
 * byte arrays from keys provided in the form of strings
 */

public abstract class Cipher extends CryptoUtils
{
  public int keySize;

  /**
   * Creates a new Cipher specifying the key size
   * @param keySize		the size of the key in bytes
   */
  public Cipher(int keySize)
  {
    this.keySize = keySize;
  }

  /**
   * @return		the size of the key in bytes
   */
  public int keySize()
  {
    return keySize;
  }

  /**
   * Sets the key to use from a string.
   * @param keyString		the string from which to generate the key
   */
  public void setKey(String keyString)
  {
    setKey(makeKey(keyString));
  }

  /**
   * Sets the key to use.
   * @param key		the key to use
   */
  public abstract void setKey(byte[] key);

  /**
   * Makes a key by XOR-folding the characters of the key string into
   * keySize bytes (or the string's length when keySize is 0).
   * @param keyString		the secret key string to make key out of
   */
  public byte[] makeKey(String keyString)
  {
    byte[] key;

    // Create an appropriate sized key array
    if (keySize == 0)
      key = new byte[keyString.length()];
    else
      key = new byte[keySize];

    // Zero out the array
    for (int i=0; i < key.length; i++)
      key[i] = 0;

    for (int i=0, j=0; i < keyString.length(); i++)
    {
      key[j] = (byte)(key[j] ^ ((byte)keyString.charAt(i)));

      j++;
      j = j % key.length;
    }

    return key;
  }
}
