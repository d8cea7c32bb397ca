/*
 * Makes symmetric keys from named random and key algorithms, and AES-encrypts strings in CBC mode
 * with PKCS5 padding, returning the ciphertext plus the IV the cipher chose.
 */
package fenlelin.RLib.RSecurity;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class REncryption {
    /**
     * Feeds a SecureRandom of strRandamAlgorithm into a KeyGenerator for strCreateKeyAlgorithm and
     * returns the raw key bytes. nKeyByteSize is passed to init as the key size, and an unknown
     * algorithm name throws NoSuchAlgorithmException.
     */
    static public byte[] CreateEncryptionKey(int nKeyByteSize, String strRandamAlgorithm, String strCreateKeyAlgorithm) throws NoSuchAlgorithmException{
        SecureRandom cSecure = null;
        cSecure = SecureRandom.getInstance(strRandamAlgorithm);

        KeyGenerator cKeyGen = null;
        cKeyGen = KeyGenerator.getInstance(strCreateKeyAlgorithm);
        cKeyGen.init(nKeyByteSize, cSecure);

        SecretKey cSecretKey = cKeyGen.generateKey();
        return cSecretKey.getEncoded();
    }

    /**
     * No IV is given to init, so the cipher picks a random one, and the caller must keep it to
     * decrypt. The text is encoded with the platform charset. A key whose length AES does not
     * accept yields null, as does any other caught error.
     */
    public EncryptedData GetEncryptedString(byte[] byKey, String strData){
        SecretKeySpec cKey = new SecretKeySpec(byKey, "AES");

        Cipher cCipher = null;
        try {
            cCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cCipher.init(Cipher.ENCRYPT_MODE, cKey);

            EncryptedData encData = new EncryptedData();
            encData.data = cCipher.doFinal(strData.getBytes());

            encData.iv = cCipher.getIV();

            return encData;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inner, non-static class, so each instance belongs to an REncryption instance.
     */
    public class EncryptedData{
        public byte[] data;
        public byte[] iv;
    }



}
