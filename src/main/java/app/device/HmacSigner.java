package app.device;

import app.callbacks.AppLog;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utilities for HMAC signing.
 */
public abstract class HmacSigner {

    /**
     * The signing algorithm.
     */
    private static final String algorithm = "HmacSHA256";

    /**
     * The secret key used when signing.
     */
    private static final String secretKey = "YOUR_HMAC_SECRET_KEY";

    /**
     * The charset used to create a secret key byte sequence.
     */
    private static final Charset keyCharset = StandardCharsets.UTF_8;

    /**
     * The charset used to create a message byte sequence.
     */
    private static final Charset messageCharset = StandardCharsets.US_ASCII;

    /**
     * A default flags value.
     */
    public static final int DEFAULT_FLAGS = 0;

    /**
     * The log tag.
     */
    private static final String logTag = "Security";

    /**
     * Signs a message and returns the result string.
     *
     * @param message the message to sign
     * @return the signature
     */
    public static String sign(String message) {
        String signature = null;

        // Initialize the security key and algorithm.
        String key = secretKey;
        String algo = algorithm;

        Mac hmac = null;

        try {
            // Both failure paths return null instead of throwing, so callers must check the
            // signature.
            hmac = Mac.getInstance(algo);
        }
        catch (NoSuchAlgorithmException nsae) {
            AppLog.error(logTag, "HMAC algorithm not accepted. [algorithm = '" + algo + "']");
        }

        if (hmac != null) {

            SecretKeySpec hmacKey = new SecretKeySpec(key.getBytes(keyCharset), algo);

            try {
                // Prepare the security hashing key.
                hmac.init(hmacKey);
            }
            catch (InvalidKeyException ike) {
                AppLog.error(logTag, "HMAC initialization failed.");
                return signature;
            }

            StringBuilder sb = new StringBuilder();
            // US-ASCII encoding replaces non-ASCII characters with '?', so the verifier must
            // encode messages the same way to get matching signatures.
            byte[] rawHmac = hmac.doFinal(message.getBytes(messageCharset));

            for (byte b : rawHmac) {
                // Masking turns a negative byte into 0-255; without it toHexString(-1) gives
                // ffffffff instead of ff.
                String hex = Integer.toHexString(b & 0xFF);

                // Single-digit bytes are padded, e.g. 0x0a gives "0a", so the 32-byte result is
                // always 64 lowercase hex characters.
                if (hex.length() == 1) {
                    // Append leading zero.
                    sb.append('0');
                }

                sb.append(hex);
            }

            // Get hex request signature.
            signature = sb.toString();
        }

        return signature;
    }
}
