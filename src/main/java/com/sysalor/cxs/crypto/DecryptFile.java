/*
 * Decrypts one file into another through an RC4 stream, all inside the constructor. main runs it
 * on fixed file names. Errors are printed, not thrown.
 */
package com.sysalor.cxs.crypto;

import com.renriza.mobilesdk.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DecryptFile {

  Rc4Cipher cipher = new Rc4Cipher("RC4_KEY_PLACEHOLDER");

  String clearFile = null;
  String encryptedFile = null;

    InputStream inputStream;
    EncryptedInputStream encryptedStream;

  public DecryptFile(String encryptf, String clearf) {
    try {
      clearFile = clearf;
      encryptedFile = encryptf;
      inputStream=new FileInputStream(encryptedFile);
      encryptedStream=new EncryptedInputStream(cipher,inputStream);
      encryptedStream.setDecrypting(true);
      // The buffer is sized from the encrypted file's length, so at most that many decrypted bytes
      // are kept.
      int len=(int)(new File(encryptedFile).length());
      byte[] buf=new byte[len];
      int off=0;
      int n;
      while (off<len && (n=encryptedStream.read(buf,off,len-off))>0) off+=n;
      // Keeps only the bytes actually read, in case the stream ended early.
      len=off;
      OutputStream os=new FileOutputStream(clearFile);
      try {
        os.write(buf,0,len);
      } finally {
        os.close();
      }
      LogUtils.println("the result of decryption \n-------BEGIN---------\n");
      // The text is built with the platform's default charset.
      LogUtils.println(new String(buf,0,len));
      LogUtils.println(" \n--------END -------- ");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      try {
        if (inputStream!=null) inputStream.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static void main(String[] args) {
    DecryptFile decrypt = new DecryptFile("encrypted.txt", "decrypt.txt");
  }
}
