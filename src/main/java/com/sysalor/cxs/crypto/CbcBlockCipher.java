package com.sysalor.cxs.crypto;

/**
 * <code>CBC</code> provides a CBC (Cipher Block Chaining) Cipher mode of
 * operation
 */
public class CbcBlockCipher extends BlockCipher
{

  private BlockCipher cipher;
  private byte[]      iv;
  private byte[]      tempBlock;

  /**
   * Sole constructor.
   * @param cipher	the Cipher used to do the real work
   */
  public CbcBlockCipher (BlockCipher cipher)
  {
    super (cipher.keySize(), cipher.blockSize());

    this.cipher = cipher;

    this.iv = new byte[blockSize()];

    zeroBlock(this.iv);

    this.tempBlock = new byte[blockSize()];
  }

  /**
   * Implements Cipher.setKey().
   */
  public void setKey(byte[] key)
  {
    cipher.setKey(key);
  }

  /**
   * Initializes the Initialization Vector for CBC mode.
   * @param iv	the Initialization Vector to us
   */
   public void setIv(byte[] iv)
   {
     copyBlock (iv, this.iv);
   }

  /**
   * Sets a random Initialization Vector for the cipher.
   * @return		a copy of the set iv
   */
  public byte[] setRandomIv()
  {
    byte iv[]  = new byte[blockSize()];

    randomBlock(iv);
    setIv(iv);

    return iv;
  }

  /**
   * Implements Cipher.encrypt().
   */
  public void encrypt(byte[] clearText, int clearOffset,
                      byte[] cipherText, int cipherOffset)
  {
    // NB - we XOR the clear text with the iv so that we don't alter the
    // initial data
    xorBlock(clearText, clearOffset, this.iv, 0, tempBlock, 0, this.blockSize);
    cipher.encrypt(tempBlock, 0, cipherText, cipherOffset);
    copyBlock(cipherText, cipherOffset, this.iv, 0, this.blockSize);
  }

  /**
   * Implements Cipher.decrypt().
   */
  public void decrypt(byte[] cipherText, int cipherOffset,
                       byte[] clearText, int clearOffset)
  {
    cipher.decrypt(cipherText, cipherOffset, this.tempBlock, 0);
    xorBlock(tempBlock, 0, this.iv, 0, tempBlock, 0, this.blockSize);
    copyBlock(cipherText, cipherOffset, this.iv, 0, this.blockSize);
    copyBlock(tempBlock, 0, clearText, clearOffset, this.blockSize);
  }

}
