/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, and carries the ciphertext
 * as Base64 characters. doCipher turns a string into UTF-8 bytes, encrypts them with a new Cipher
 * from createCipher, and Base64-encodes the result with encode. deCipher reverses this through
 * decode, decryption and UTF-8 decoding. Both directions share one static key string,
 * transformation and IV, so only code using the same three values can recover the text.
 */
package com.renriza.im;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {

    /**
     * Its UTF-8 bytes become the AES key, so it must encode to 16, 24 or 32 bytes or Cipher.init
     * throws.
     */
    private static String secretKey = "PLACEHOLDER_AES_KEY_32_BYTES_XXX";
    private static String cipherTransformation = "AES/CBC/PKCS5Padding";
    /**
     * A 16-byte IV, one AES block, used for every encryption and decryption; CBC needs the same IV
     * on both sides.
     */
    private static byte[] iv = new byte[]{'\0', '\0', '\0', '\0',
            '\0', '\0', '\0', '\0',
            '\0', '\0', '\0', '\0',
            '\0', '\0', '\0', '\0'};

    public static char[] encode(byte[] data) {
        // Four output characters for each started three-byte group, padding included: 1 byte gives
        // 4 characters and 4 bytes give 8.
        char[] out = new char[((data.length + 2) / 3) * 4];
        for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {
            boolean quad = false;
            boolean trip = false;
            int val = (0xFF & (int) data[i]);
            val <<= 8;
            if ((i + 1) < data.length) {
                val |= (0xFF & (int) data[i + 1]);
                trip = true;
            }
            val <<= 8;
            if ((i + 2) < data.length) {
                val |= (0xFF & (int) data[i + 2]);
                quad = true;
            }
            // Sextets are written from the last character backwards, and index 64 is '=', so
            // missing bytes become padding. Example: the single byte 0x4D gives sextets 19, 16, 0,
            // 0, the flags turn the last two into '=', and the result is "TQ==".
            out[index + 3] = base64Alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = base64Alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = base64Alphabet[val & 0x3F];
            val >>= 6;
            out[index + 0] = base64Alphabet[val & 0x3F];
        }
        return out;
    }

    public static byte[] decode(char[] data) {
        // Count only characters that belong to the Base64 alphabet (padding excluded).
        int validLength = data.length;
        // Characters above 255 or mapped to -1, '=' and whitespace among them, are not counted, so
        // the output length follows from the data sextets alone.
        for (int ix = 0; ix < data.length; ix++) {
            if (data[ix] > 255 || base64DecodeTable[data[ix]] < 0) --validLength;
        }
        // Each four sextets yield three bytes, a remainder of 3 yields two more and a remainder of
        // 2 yields one; a lone extra sextet has too few bits and is dropped. For "TQ=="
        // validLength is 2, so len is 1.
        int len = (validLength / 4) * 3;
        if (validLength % 4 == 3) len += 2;
        if (validLength % 4 == 2) len += 1;
        byte[] out = new byte[len];

        int shift = 0;
        int accum = 0;
        int index = 0;

        for (int ix = 0; ix < data.length; ix++) {
            int value = data[ix] > 255 ? -1 : base64DecodeTable[data[ix]];
            if (value >= 0) {
                // Sextets are shifted into accum, and once eight or more bits are pending the top
                // eight are emitted. For "TQ", 19 then 16 gives accum 1232 with 12 bits; shift
                // drops to 4, and 1232>>4 is 0x4D.
                accum <<= 6;
                shift += 6;
                accum |= value;
                if (shift >= 8) {
                    shift -= 8;
                    out[index++] = (byte) ((accum >> shift) & 0xff);
                }
            }
        }

        if (index != out.length) {
            throw new Error("Miscalculated data length (wrote " + index + " instead of " + out.length + ")");
        } else {
            return out;
        }
    }

    public static char[] doCipher(String src) throws Exception {
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
        byte[] byteDataToEncrypt = src.getBytes("UTF-8");
        byte[] byteCipherData = cipher.doFinal(byteDataToEncrypt);
        char[] strCipherText64 = AESEncryption.encode(byteCipherData);
        return strCipherText64;
    }

    public static String deCipher(String src) throws Exception {
        Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
        char[] data = src.toCharArray();
        byte[] buf = decode(data);
        // If padding is wrong after decryption, for example because the key or the data differ,
        // doFinal throws and the exception reaches the caller.
        byte[] decriptedBytes = cipher.doFinal(buf);
        String decryptedText = new String(decriptedBytes, "UTF-8");
        return decryptedText;
    }

    private static Cipher createCipher(int mode) throws Exception {
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        if(mode == Cipher.ENCRYPT_MODE) {
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        }
        return cipher;
    }
    // Mapping table from 6-bit nibbles to Base64 characters.
    private static char[] base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    // Mapping table from Base64 characters to 6-bit nibbles.
    private static byte[] base64DecodeTable = new byte[256];

    // Initialization of static Base64 decoding table.
    static {
        // This block runs after the table array is created, in textual order. Every entry starts
        // at -1, so decode skips characters outside the alphabet, including '='.
        for (int i = 0; i < base64DecodeTable.length; i++)
            base64DecodeTable[i] = -1;
        for (int i = 'A'; i <= 'Z'; i++)
            base64DecodeTable[i] = (byte) (i - 'A');
        for (int i = 'a'; i <= 'z'; i++)
            base64DecodeTable[i] = (byte) (26 + i - 'a');
        for (int i = '0'; i <= '9'; i++)
            base64DecodeTable[i] = (byte) (52 + i - '0');
        base64DecodeTable['+'] = 62;
        base64DecodeTable['/'] = 63;
    }

}
