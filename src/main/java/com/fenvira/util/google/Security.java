/*
 * Decodes the Base64 public key into an X.509 RSA key and checks the Base64 signature with
 * SHA1withRSA over the UTF-8 bytes of the purchase data. Empty input, a bad key, undecodable
 * Base64 and a mismatch all return false.
 */
package com.fenvira.util.google;

import android.text.TextUtils;
import android.util.Base64;

import com.fenvira.util.NLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed with the private key that belongs to the app's public key. A purchase that
 * cannot be verified is refused.
 */
class Security {
    private static final String TAG = "IABUtil/Security";

    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any null or empty argument fails before any crypto runs, so IabHelper can pass store
        // extras through unchecked.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            NLog.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT)))
                return true;
            NLog.e(TAG, "Signature verification failed.");
        } catch (Exception e) {
            NLog.e(TAG, "Signature verification error: " + e);
        }
        return false;
    }
}
