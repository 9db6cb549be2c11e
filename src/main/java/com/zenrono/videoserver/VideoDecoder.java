/*
 * Static helpers behind the playback check in MyServer: base64 decoding, SHA1withRSA verification
 * against an embedded public key, and the current time in whole seconds. The context field must be
 * set before the server thread starts; while it is null, the check is skipped and playback stays
 * disallowed.
 */
package com.zenrono.videoserver;

import android.content.Context;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

public final class VideoDecoder {
    public static Context context;

    private static PublicKey publicKeyFromBase64(
            String base64PublicKey, @SuppressWarnings("unused") int keyType) {
        final byte[] decoded = decodeBase64(base64PublicKey);
        try {
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decoded));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean verifySignature(byte[] data, byte[] signature) {
        // The key is parsed on every call; failures other than a mismatch come out as
        // RuntimeException, which ServerRunnable's catch turns into a disallowed flag.
        final PublicKey publicKey = publicKeyFromBase64("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAL2Ca9365F6C3vYCmP0Z6r1l+kVIQC5J4GujSDrSc0HhBHaHq6C2M9QUdtGDLdNqZPqU612ox3SQf75qTAsx8ksCAwEAAQ==", 0);
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(data);
            return sig.verify(signature);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (SignatureException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] decodeBase64(String base64) {
        // Malformed input throws IllegalArgumentException.
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static int currentTimeSeconds() {
        // Truncates milliseconds to seconds, so 1700000000999 ms gives 1700000000; the result fits
        // an int only up to 2147483647 seconds.
        return (int) (Calendar.getInstance().getTimeInMillis() / 1000);
    }
}
