/*
 * Hashes bytes with SHA-256 and renders digests as lowercase hex.
 */
package fenlelin.RLib.RSecurity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RSha {
    // 暗号化の種類
    private static final String KEY_SHA = "SHA";
    private static final String KEY_SHA256 = "SHA-256";


    // SHA256
    public String encrypt(byte[] byValue ) throws NoSuchAlgorithmException {
        MessageDigest sha256 = MessageDigest.getInstance( KEY_SHA256 );
        sha256.update(byValue);
        String strResult = hashByte2String(sha256.digest());
        return strResult;
    }

    static public String hashByte2String(byte[] hash) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            // Values under 0x10 get a leading zero so every byte takes two characters, e.g. 0x0a
            // gives "0a" rather than "a". Masking with 0xFF turns a negative byte such as -1 into
            // 255, giving "ff".
            if ((0xff & hash[i]) < 0x10) {
                hexString.append("0" + Integer.toHexString((0xFF & hash[i])));
            } else {
                hexString.append(Integer.toHexString(0xFF & hash[i]));
            }
        }
        return hexString.toString();
    }
}
