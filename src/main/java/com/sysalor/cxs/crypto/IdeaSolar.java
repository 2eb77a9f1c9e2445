/*
 * Encrypts and decrypts with IDEA. The constructor expands the built-in key into 52 encryption
 * subkeys and their 52 decryption counterparts. crypt runs the eight rounds and the output step
 * with either table. The Solar methods pad a whole message, chain its blocks through
 * CbcBlockCipher, and later unpad it.
 */
package com.sysalor.cxs.crypto;

/**
 * IDEA block cipher (64-bit blocks, 128-bit key) under the built-in "solar" key.
 * encryptSolar/decryptSolar work on whole messages: PKCS#5 padding, CBC with a zero IV.
 */
public class IdeaSolar extends BlockCipher
{
  private static final String SOLAR_KEY = "IDEA_SOLAR_KEY_PLACEHOLDER";

  private final int[] encryptKeys = new int[52];
  private final int[] decryptKeys = new int[52];

  public IdeaSolar()
  {
    super(16, 8);
    setKey(SOLAR_KEY);
  }

  public void setKey(byte[] key)
  {
    long hi = 0, lo = 0;
    for (int i = 0; i < 8; i++)
    {
      // Key bytes 0-7 go big-endian into hi and bytes 8-15 into lo; a key shorter than 16 bytes
      // throws ArrayIndexOutOfBoundsException.
      hi = (hi << 8) | (key[i] & 0xff);
      lo = (lo << 8) | (key[i + 8] & 0xff);
    }
    // 16-bit subkeys are read off the 128-bit key, which is rotated left by 25 bits after every 8
    for (int i = 0; i < 52; i++)
    {
      int j = i % 8;
      // Example: key bytes 00 01 02 … 0f give the first eight subkeys 0x0001, 0x0203 and so on up
      // to 0x0e0f.
      encryptKeys[i] = (int) (((j < 4) ? hi >>> (48 - 16 * j) : lo >>> (48 - 16 * (j - 4))) & 0xffff);
      if (j == 7)
      {
        // Rotates the 128-bit pair hi:lo left by 25 bits, so the top 25 bits of each half move to
        // the bottom of the other half.
        long newHi = (hi << 25) | (lo >>> 39);
        lo = (lo << 25) | (hi >>> 39);
        hi = newHi;
      }
    }

    int[] ek = encryptKeys;
    int[] dk = decryptKeys;
    for (int r = 0; r < 9; r++)
    {
      int e = 48 - 6 * r;
      boolean outer = (r == 0 || r == 8);
      dk[6 * r] = mulInv(ek[e]);
      // Decryption round r undoes encryption round 8-r; for example, r=0 uses inverses of
      // ek[48..51] and the MA keys ek[46] and ek[47]. The two additive keys change places in the
      // inner rounds because crypt swaps x2 and x3 after each round.
      dk[6 * r + 1] = addInv(ek[outer ? e + 1 : e + 2]);
      dk[6 * r + 2] = addInv(ek[outer ? e + 2 : e + 1]);
      dk[6 * r + 3] = mulInv(ek[e + 3]);
      if (r < 8)
      {
        dk[6 * r + 4] = ek[e - 2];
        dk[6 * r + 5] = ek[e - 1];
      }
    }
  }

  public void encrypt(byte[] clearText, int clearOffset, byte[] cipherText, int cipherOffset)
  {
    crypt(encryptKeys, clearText, clearOffset, cipherText, cipherOffset);
  }

  public void decrypt(byte[] cipherText, int cipherOffset, byte[] clearText, int clearOffset)
  {
    crypt(decryptKeys, cipherText, cipherOffset, clearText, clearOffset);
  }

  /** Encrypts data from offset on, padded to whole blocks. */
  public byte[] encryptSolar(byte[] data, int offset)
  {
    int len = data.length - offset;
    // pad is always 1 to 8: 13 bytes get 3 bytes of value 3, and 16 bytes get a whole extra block
    // of 8s.
    int pad = blockSize - len % blockSize;
    byte[] clear = new byte[len + pad];
    System.arraycopy(data, offset, clear, 0, len);
    for (int i = len; i < clear.length; i++)
      clear[i] = (byte) pad;

    CbcBlockCipher cbc = new CbcBlockCipher(this);
    byte[] out = new byte[clear.length];
    for (int i = 0; i < clear.length; i += blockSize)
      cbc.encrypt(clear, i, out, i);
    return out;
  }

  /** Decrypts data from offset on and strips the padding. */
  public byte[] decryptSolar(byte[] data, int offset)
  {
    int len = data.length - offset;
    if (len == 0 || len % blockSize != 0)
      throw new IllegalArgumentException("not a whole number of IDEA blocks");

    CbcBlockCipher cbc = new CbcBlockCipher(this);
    byte[] clear = new byte[len];
    for (int i = 0; i < len; i += blockSize)
      cbc.decrypt(data, offset + i, clear, i);

    // The last byte gives the pad length; for example, 16 decrypted bytes ending in 3 return 13
    // bytes.
    int pad = clear[len - 1] & 0xff;
    if (pad < 1 || pad > blockSize)
      throw new IllegalArgumentException("bad padding");
    byte[] out = new byte[len - pad];
    System.arraycopy(clear, 0, out, 0, out.length);
    return out;
  }

  private static void crypt(int[] k, byte[] in, int inOff, byte[] out, int outOff)
  {
    // All four input words are read before any output is written, so in and out may be the same
    // block.
    int x1 = word(in, inOff), x2 = word(in, inOff + 2), x3 = word(in, inOff + 4), x4 = word(in, inOff + 6);
    for (int r = 0; r < 8; r++)
    {
      int p = 6 * r;
      x1 = mul(x1, k[p]);
      x2 = (x2 + k[p + 1]) & 0xffff;
      x3 = (x3 + k[p + 2]) & 0xffff;
      x4 = mul(x4, k[p + 3]);
      int t0 = mul(k[p + 4], x1 ^ x3);
      int t1 = mul(k[p + 5], (t0 + (x2 ^ x4)) & 0xffff);
      t0 = (t0 + t1) & 0xffff;
      x1 ^= t1;
      x4 ^= t0;
      int t = x2 ^ t0;
      x2 = x3 ^ t1;
      x3 = t;
    }
    // x2 and x3 go out swapped, which undoes the swap made in the eighth round.
    putWord(out, outOff, mul(x1, k[48]));
    putWord(out, outOff + 2, (x3 + k[49]) & 0xffff);
    putWord(out, outOff + 4, (x2 + k[50]) & 0xffff);
    putWord(out, outOff + 6, mul(x4, k[51]));
  }

  /** Multiplication modulo 65537, with 0 standing for 65536. */
  private static int mul(int a, int b)
  {
    // 0 stands for 65536, which is -1 mod 65537, so the product is 65537 - b; for example, 0 times
    // 0 gives 1.
    if (a == 0)
      return (0x10001 - b) & 0xffff;
    if (b == 0)
      return (0x10001 - a) & 0xffff;
    long p = (long) a * b;
    int lo = (int) (p & 0xffff);
    int hi = (int) (p >>> 16);
    // a·b equals hi·65536 + lo, and 65536 is -1 mod 65537, so the product is lo - hi, plus 65537
    // when negative. For example, 2·0x8000 gives 0, which stands for 65536.
    return (lo - hi + (lo < hi ? 0x10001 : 0)) & 0xffff;
  }

  private static int mulInv(int x)
  {
    // 0 and 1 are their own inverses. For example, mulInv(3) is 21846, since 3·21846 = 65538,
    // which is 1 mod 65537.
    if (x <= 1)
      return x;
    // extended Euclid modulo 65537
    long t0 = 0, t1 = 1, r0 = 0x10001, r1 = x;
    while (r1 != 0)
    {
      long q = r0 / r1;
      long r = r0 - q * r1;
      r0 = r1;
      r1 = r;
      long t = t0 - q * t1;
      t0 = t1;
      t1 = t;
    }
    return (int) (((t0 % 0x10001) + 0x10001) % 0x10001) & 0xffff;
  }

  private static int addInv(int x)
  {
    return (0x10000 - x) & 0xffff;
  }

  private static int word(byte[] b, int off)
  {
    return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
  }

  private static void putWord(byte[] b, int off, int v)
  {
    b[off] = (byte) (v >>> 8);
    b[off + 1] = (byte) v;
  }
}
