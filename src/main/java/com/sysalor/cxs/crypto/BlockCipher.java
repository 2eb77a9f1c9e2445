/*
 * Base for ciphers that transform one fixed-size block at a time; subclasses give the key and
 * block sizes and implement both directions.
 */
package com.sysalor.cxs.crypto;

/**
 * A cipher that works on blocks of blockSize bytes.
 */
public abstract class BlockCipher extends Cipher
{
  protected int blockSize;

  public BlockCipher(int keySize, int blockSize)
  {
    super(keySize);
    this.blockSize = blockSize;
  }

  public int blockSize()
  {
    return blockSize;
  }

  /**
   * Handles exactly one block of blockSize bytes.
   */
  public abstract void encrypt(byte[] clearText, int clearOffset, byte[] cipherText, int cipherOffset);

  public abstract void decrypt(byte[] cipherText, int cipherOffset, byte[] clearText, int clearOffset);
}
