/*
 * Wraps a stream so that bytes are RC4-encrypted before they reach it; setEncrypting(false) lets
 * them go out unchanged.
 */
package com.sysalor.cxs.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encrypts what is written with a stream cipher (RC4) while encrypting is on.
 */
public class EncryptedOutputStream extends FilterOutputStream
{
  private final Rc4Cipher cipher;
  private boolean encrypting = true;

  public EncryptedOutputStream(Cipher cipher, OutputStream out)
  {
    super(out);
    this.cipher = (Rc4Cipher) cipher;
  }

  public void setEncrypting(boolean encrypting)
  {
    this.encrypting = encrypting;
  }

  @Override
  public void write(int b) throws IOException
  {
    // Single bytes take the array path, so they are encrypted too.
    write(new byte[] { (byte) b }, 0, 1);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
    if (encrypting)
    {
      // Encrypting into a new buffer leaves the caller's array unchanged.
      byte[] crypt = new byte[len];
      cipher.encrypt(b, off, crypt, 0, len);
      out.write(crypt, 0, len);
    }
    else
    {
      out.write(b, off, len);
    }
  }
}
