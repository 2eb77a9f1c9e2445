/*
 * Wraps a stream so that its bytes are decrypted with the RC4 keystream as they are read;
 * setDecrypting(false) lets raw bytes through.
 */
package com.sysalor.cxs.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts what it reads with a stream cipher (RC4) while decrypting is on.
 */
public class EncryptedInputStream extends FilterInputStream
{
  private final Rc4Cipher cipher;
  private boolean decrypting = true;

  public EncryptedInputStream(Cipher cipher, InputStream in)
  {
    super(in);
    // Any Cipher that is not an Rc4Cipher throws ClassCastException here.
    this.cipher = (Rc4Cipher) cipher;
  }

  public void setDecrypting(boolean decrypting)
  {
    this.decrypting = decrypting;
  }

  @Override
  public int read() throws IOException
  {
    byte[] one = new byte[1];
    int n = read(one, 0, 1);
    return (n <= 0) ? -1 : (one[0] & 0xff);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    int n = in.read(b, off, len);
    // Decrypts only the n bytes actually received, in place, so the keystream advances exactly as
    // far as the data.
    if (n > 0 && decrypting)
      cipher.decrypt(b, off, b, off, n);
    return n;
  }
}
