/*
 * Converts strings to and from encrypted hex text. encrypt passes the UTF-8 bytes through
 * IdeaSolar.encryptSolar and hex-encodes the result; decrypt reverses both steps. Run as a thread,
 * it prints a progress mark while done is false and showProgress is set.
 */
package com.sysalor.cxs.crypto;

import com.renriza.mobilesdk.LogUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

public class Crypttext extends java.lang.Thread
{
  boolean   done = false;
  boolean   showProgress = false;
  boolean   started      = false;

  public static String encrypt(String vclear) throws java.io.UnsupportedEncodingException, Exception
  {
    IdeaSolar idea   = new IdeaSolar();

    byte[] vbyte      = vclear.getBytes("UTF-8");
    return bytes2string(idea.encryptSolar(vbyte, 0));
  }

  public static String decrypt(String vclear) throws java.io.UnsupportedEncodingException, Exception
  {
      IdeaSolar idea = new IdeaSolar();
      int [] asize = new int[2];
      asize[0] = 16;
      asize[1] = 16;
      byte [][] arr = (byte [][]) java.lang.reflect.Array.newInstance(byte.class, asize);

      for (int x = 0; x < 16; x++)
        for (int y = 0; y < 16; y++)
          arr[x][y] = (byte)(x*16 + y);

      byte[] vbyte = string2bytes(vclear);
      byte[] dbyte = idea.decryptSolar(vbyte, 0);

      return new String(dbyte, "UTF-8");
  }

  // Hex-encodes bytes, two uppercase digits per byte
  public static String bytes2string(byte[] vbyte)
  {
    StringBuffer result = new StringBuffer();
    byte hiByte, loByte;
    int length = vbyte.length;

    for (int loop = 0; loop < length; loop++)
    {
      // The mask keeps four bits, so the sign extension that >> gives negative bytes does not
      // matter; byte 0xAB yields "A" then "B".
      hiByte = (new Byte ((byte)((vbyte[loop] >> 4) & 0x0f)));
      loByte = (new Byte ((byte)(vbyte[loop]        & 0x0f)));

      result.append (Integer.toHexString(hiByte).toUpperCase());
      result.append (Integer.toHexString(loByte).toUpperCase());
    }

    return result.toString();
  }

  // Decodes pairs of hex digits back into bytes
  public static byte[] string2bytes(String vstring)
  {
    int [] asize = new int[2];
    byte[] vbyte;

    asize[0] = 16;
    asize[1] = 16;
    byte z1[][] = (byte [][]) java.lang.reflect.Array.newInstance (byte.class, asize);
    int  siz2;

    for (int x = 0; x < 16; x++)
      for (int y = 0; y < 16; y++)
        z1[x][y] = (byte)(x*16 + y);

    // Integer division halves the length, so an odd trailing character is ignored.
    siz2  = (vstring.length() / 2);
    vbyte = new byte[siz2];

    for (int loop = 0; loop < siz2; loop++)
    {
      char z1chr = vstring.charAt(loop*2);
      char z2chr = vstring.charAt(loop*2 + 1);
      // getNumericValue gives 10 to 15 for A to F in either case, so "3F" looks up z1[3][15],
      // which holds 3*16+15 = 63.
      int  z1Dig = Character.getNumericValue (z1chr);
      int  z2Dig = Character.getNumericValue (z2chr);

      vbyte[loop] = z1[z1Dig][z2Dig];
    }

    return vbyte;
  }

    @Override
    public void run(){
    	// Waits half a second before marking the thread started and entering the loop.
    	try{
	    	sleep(500);
    	}catch(InterruptedException e){
    	}
	    started = true;
	    while (!done){
	        // Checks done every millisecond; another thread ends the loop by setting done.
	        if (showProgress) LogUtils.println("\b*");
	        try{
	        	sleep(1);
	        }catch(InterruptedException e){
	        }
	    }
    }

}
