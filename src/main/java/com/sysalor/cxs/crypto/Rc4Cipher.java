package com.sysalor.cxs.crypto;

/**
 * RC4 stream cipher; the key is the bytes of the key string.
 */
public class Rc4Cipher extends Cipher
{
  private final byte[] state = new byte[256];
  private int x;
  private int y;

  public Rc4Cipher(String keyString)
  {
    super(0);
    setKey(keyString);
  }

  /** Key scheduling; restarts the key stream. */
  public void setKey(byte[] key)
  {
    for (int i = 0; i < 256; i++)
      state[i] = (byte) i;
    for (int i = 0, j = 0; i < 256; i++)
    {
      j = (j + state[i] + key[i % key.length]) & 0xff;
      byte t = state[i];
      state[i] = state[j];
      state[j] = t;
    }
    x = 0;
    y = 0;
  }

  /** XORs len bytes with the key stream; encrypting and decrypting are the same. */
  public void encrypt(byte[] in, int inOffset, byte[] out, int outOffset, int len)
  {
    for (int k = 0; k < len; k++)
    {
      x = (x + 1) & 0xff;
      y = (y + state[x]) & 0xff;
      byte t = state[x];
      state[x] = state[y];
      state[y] = t;
      out[outOffset + k] = (byte) (in[inOffset + k] ^ state[(state[x] + state[y]) & 0xff]);
    }
  }

  public void decrypt(byte[] in, int inOffset, byte[] out, int outOffset, int len)
  {
    encrypt(in, inOffset, out, outOffset, len);
  }
}
