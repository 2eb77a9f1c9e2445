package com.sysalor.cxs.crypto;

import java.security.SecureRandom;

/**
 * Block helpers shared by the ciphers.
 */
public class CryptoUtils
{
  private static final SecureRandom random = new SecureRandom();

  public static void zeroBlock(byte[] block)
  {
    for (int i = 0; i < block.length; i++)
      block[i] = 0;
  }

  public static void randomBlock(byte[] block)
  {
    random.nextBytes(block);
  }

  /** Copies all of src into the start of dst. */
  public static void copyBlock(byte[] src, byte[] dst)
  {
    System.arraycopy(src, 0, dst, 0, src.length);
  }

  public static void copyBlock(byte[] src, int srcOff, byte[] dst, int dstOff, int len)
  {
    System.arraycopy(src, srcOff, dst, dstOff, len);
  }

  /** dst = a XOR b, len bytes. */
  public static void xorBlock(byte[] a, int aOff, byte[] b, int bOff, byte[] dst, int dstOff, int len)
  {
    for (int i = 0; i < len; i++)
      dst[dstOff + i] = (byte) (a[aOff + i] ^ b[bOff + i]);
  }
}
