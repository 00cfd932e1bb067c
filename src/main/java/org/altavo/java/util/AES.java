/*
 * Encrypts and decrypts with AES, using a 128-bit key that a "BC" key generator draws from a
 * SHA1PRNG random source seeded with the caller's bytes. Decryption runs the seed through the same
 * derivation, so it must be given the seed used to encrypt. The String methods wrap the byte
 * methods: encrypt renders the cipher bytes as uppercase hex, and decrypt parses that hex back.
 * process derives the key and dencrypt runs the cipher; both print and swallow exceptions, so a
 * failure surfaces to callers as null.
 */
package org.altavo.java.util;

import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AES
{
    /**
     * Returns null for null or empty text, or when byte-level encryption fails. Text is turned
     * into bytes with the platform default charset, and each cipher byte becomes two hex digits,
     * so 32 cipher bytes give 64 characters.
     */
    public static String encrypt(String toBeEncrypted, byte[] seed)
    {
        if (null != toBeEncrypted && !toBeEncrypted.equals(""))
        {
            byte[] source = toBeEncrypted.getBytes();
            byte[] encrypted = encrypt(source, seed);
            if (null == encrypted)
            {
                return null;
            }
            StringBuffer buf = new StringBuffer(
                    encrypted.length);
            for (int i = 0; i < encrypted.length; i++)
            {
                // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff") rather than a
                // sign-extended int; a value below 16 such as 0x0A gives "a", which is padded to
                // "0a".
                String paddedHexValue = Integer
                        .toHexString(0xFF & encrypted[i]);
                if (paddedHexValue.length() < 2)
                {
                    buf.append(0);
                }
                buf.append(paddedHexValue);
            }
            return buf.toString().toUpperCase(Locale.ENGLISH);
        }
        return null;
    }

    /**
     * The input must be hex of even length. An odd length throws IllegalArgumentException from
     * hex2byte, and a non-hex pair throws NumberFormatException; neither is caught here. The plain
     * bytes are decoded with the default charset, matching encrypt.
     */
    public static String decrypt(String encrypted, byte[] seed)
    {
        if (null == encrypted)
        {
            return null;
        }
        byte[] decrypted = decrypt(hex2byte(encrypted.getBytes()), seed);
        return null == decrypted ? null : new String(decrypted);
    }

    public static byte[] encrypt(byte[] decrypted, byte[] seed)
    {
        return process(decrypted, seed, Cipher.ENCRYPT_MODE);
    }

    public static byte[] decrypt(byte[] encrypted, byte[] seed)
    {
        return process(encrypted, seed, Cipher.DECRYPT_MODE);
    }

    /**
     * Reads each pair of ASCII hex characters as one byte, in either case: "7F" gives 127, and
     * "FF" gives 255, which the cast turns into -1.
     */
    private static byte[] hex2byte(byte[] b)
    {
        if ((b.length % 2) != 0)
        {
            throw new IllegalArgumentException("Length is not even.");
        }
        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2)
        {
            String item = new String(b, n, 2);
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }

    /**
     * Any exception, including a missing "BC" or "Crypto" provider, is printed and yields null.
     */
    private static byte[] process(byte[] toBeEncrypted, byte[] seed, int operateModel)
    {
        byte[] processed = null;
        try
        {
            KeyGenerator kgen = KeyGenerator.getInstance("AES", "BC");
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            // The seed is set before any output is drawn, and the 128-bit generator then takes its
            // key material from this source.
            secureRandom.setSeed(seed);
            kgen.init(128, secureRandom);
            SecretKey secretKey = kgen.generateKey();
            byte[] enCodeFormat = secretKey.getEncoded();
            Key key = new SecretKeySpec(enCodeFormat, "AES");
            // PKCS5 padding rounds the ciphertext up to the next multiple of 16 bytes (30 bytes
            // give 32), and input that is already a multiple gains a full extra block.
            processed = dencrypt("AES/ECB/PKCS5Padding",operateModel, key, toBeEncrypted);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return processed;
    }

    /**
     * The mode constant picks encryption or decryption. A wrong key or bad padding on decryption
     * throws, which is printed here and returned as null.
     */
    private static byte[] dencrypt(String algorithm, int operateModel, Key key,
            byte[] toBeEncrypted)
    {
        byte[] encrypted = null;
        try
        {
            Cipher cipher = Cipher.getInstance(algorithm, "BC");
            cipher.init(operateModel, key);
            encrypted = cipher.doFinal(toBeEncrypted);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return encrypted;
    }
    
    /**
     * Lists the installed security providers, then round-trips a fixed sentence through both
     * String methods with one seed. It prints the time both steps took and the decrypted text,
     * which is null if either step failed.
     */
    public static void test()
    {
        System.out.println("=========== Start of AES test ===========");
        Provider[] providers = Security.getProviders();
        for(Provider p : providers)
        {
            System.out.println(p.getName() + " : " + p.getInfo());
        }
        
        long timestamp = System.currentTimeMillis();
        byte[] seed = "THIS IS AES SEED.".getBytes();
        String condition = "This is texts to be encrypted.";
        String encrypted = AES.encrypt(condition, seed);
        String decrypted = AES.decrypt(encrypted, seed);
        System.out.println(String.format("decrypt cost %sms : %s", System.currentTimeMillis() - timestamp, decrypted));
        System.out.println("=========== End of AES test ===========");
    }
}
