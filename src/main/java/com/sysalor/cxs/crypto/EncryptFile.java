/*
 * Encrypts one file into another through an RC4 stream inside the constructor, using the same key
 * string as DecryptFile. main runs it on fixed file names. Errors are printed, not thrown.
 */
package com.sysalor.cxs.crypto;

import com.renriza.mobilesdk.LogUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class EncryptFile {

  Rc4Cipher cipher = new Rc4Cipher("RC4_KEY_PLACEHOLDER");

  String clearFile = null;
  String encryptedFile = null;

  OutputStream outputStream;
  EncryptedOutputStream encryptedOutput;

  public EncryptFile(String clearf,String encryptf) {
    try {
      clearFile = clearf;
      // target
      encryptedFile = encryptf;
      // setup streams
      outputStream = new FileOutputStream(encryptedFile);
      // Bytes written through this wrapper are encrypted before they reach the file.
      encryptedOutput=new EncryptedOutputStream(cipher,outputStream);
      encryptedOutput.setEncrypting(true);
      //get the content of the file
      File file1=new File(clearFile);
      // Sized from the file's length; readFully then fills it completely or throws EOFException.
      byte[] k=new byte[(int)file1.length()];
      FileInputStream fis=new FileInputStream(file1);
      try {
        new DataInputStream(fis).readFully(k);
      } finally {
        //now we close !!!!!
        fis.close();
      }
      // push out a lot of data to be encrypted
      encryptedOutput.write(k);
      outputStream.close();
    }catch (Exception e) {
        e.printStackTrace();
    } finally {
      try {
        // Runs again when an exception skipped the close above.
        if (outputStream != null) outputStream.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }
  public static void main(String [] argv)
  {
    LogUtils.println("BEGIN encryption");
    EncryptFile test=new EncryptFile("clear.txt","encrypted.txt");
      LogUtils.println("END ---  see encrypted.txt");

  }

}
