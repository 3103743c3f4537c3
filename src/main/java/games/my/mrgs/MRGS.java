/*
 * Static helpers built on the JDK and Android. User defaults live in one named preferences store,
 * fetched through MRGSSharedPreferences.newInstance on every call, and are written with apply,
 * which returns before the data reaches disk. Hashes come from MessageDigest and are rendered as
 * lowercase hex. encode and decode wrap AES-CBC with a SHA-256-derived key, and the 16-byte IV is
 * placed ahead of the ciphertext. digest and hex serve both the hashing and the key derivation.
 */
package games.my.mrgs;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.utils.MRGSSharedPreferences;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** SDK utilities: persistent user defaults, hashes, symmetric encoding, ids and time. */
public final class MRGS {
    private static final String USER_DEFAULTS = "games.my.mrgs.user_defaults";
    /**
     * The age-gate status is stored as an ordinary user default under this key, so a null status
     * clears it.
     */
    private static final String AGE_GATE_LEGAL_STATUS = "games.my.mrgs.age_gate.legal_status";

    private MRGS() {
    }

    private static SharedPreferences defaults() {
        return MRGSSharedPreferences.newInstance(USER_DEFAULTS);
    }

    @Nullable
    public static String getUserDefaults(@NonNull String key, @Nullable String defaultValue) {
        return defaults().getString(key, defaultValue);
    }

    public static boolean getUserDefaults(@NonNull String key, boolean defaultValue) {
        return defaults().getBoolean(key, defaultValue);
    }

    /** Stores the value; null removes the key. */
    public static void setUserDefaults(@NonNull String key, @Nullable String value) {
        if (value == null) {
            // After removal, a later read returns the caller's defaultValue.
            defaults().edit().remove(key).apply();
        } else {
            defaults().edit().putString(key, value).apply();
        }
    }

    public static void setUserDefaults(@NonNull String key, boolean value) {
        defaults().edit().putBoolean(key, value).apply();
    }

    public static void setAgeGateLegalStatus(@Nullable String status) {
        setUserDefaults(AGE_GATE_LEGAL_STATUS, status);
    }

    /** Seconds since the epoch. */
    public static int timeUnix() {
        // The int cast holds values up to 2147483647 seconds; beyond that the narrowing conversion
        // wraps to a negative number.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    @NonNull
    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    @NonNull
    public static String sha256Hex(@NonNull String text) {
        return hex(digest("SHA-256", text.getBytes(StandardCharsets.UTF_8)));
    }

    @NonNull
    public static String md5(@NonNull String text) {
        return hex(digest("MD5", text.getBytes(StandardCharsets.UTF_8)));
    }

    public static boolean isMd5Hash(@Nullable String text) {
        // Accepts exactly 32 hex digits in either case, as md5 produces; null and strings of any
        // other length give false.
        return text != null && text.matches("[0-9a-fA-F]{32}");
    }

    /** The MD5 of the file's bytes as hex, or null when it cannot be read. */
    @Nullable
    public static String md5File(@NonNull String path) {
        // try-with-resources closes the stream on every path, including when a read throws.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Reads in 8 KiB chunks, so the whole file never needs to be in memory; the loop ends
            // when read returns -1 at the end of the file.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) md.update(buffer, 0, n);
            return hex(md.digest());
        } catch (Exception e) {
            // Any failure, such as a missing or unreadable file, is logged and returned as null
            // rather than thrown.
            MRGSLog.error("MRGS.md5File failed for " + path, e);
            return null;
        }
    }

    /** AES-encrypts data with a key derived from key (SHA-256); the random IV leads the result. */
    @NonNull
    public static byte[] encode(@NonNull byte[] data, @NonNull byte[] key) {
        try {
            // A fresh random 16-byte IV, one AES block, is made on each call, so encoding the same
            // data twice gives different bytes.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
            // copyOf extends the IV with zeros to the full length, and the ciphertext then fills
            // bytes 16 onward. For example, 10 bytes of data pad to one 16-byte block, giving 32
            // bytes out.
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (Exception e) {
            // Failures become an unchecked exception, whereas decode returns null instead.
            throw new IllegalStateException("MRGS.encode failed", e);
        }
    }

    /** Reverses encode; null when the data was not encoded with this key. */
    @Nullable
    public static byte[] decode(@NonNull byte[] data, @NonNull byte[] key) {
        // Anything no longer than the IV alone holds no ciphertext, so it is rejected before
        // decrypting.
        if (data.length < 17) return null;
        try {
            // The first 16 bytes are taken as the IV, and only the bytes after them are decrypted.
            return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            // Any cipher failure, such as a padding error, is returned as null.
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A key of any length is hashed to 32 bytes with SHA-256, so AES runs with a 256-bit key.
        cipher.init(mode, new SecretKeySpec(digest("SHA-256", key), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            // An unknown algorithm name becomes an unchecked IllegalStateException.
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // Masking with 0xff turns negative bytes into 0 to 255, so each byte gives exactly two
        // digits; -1 gives "ff".
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
