/*
 * Loads or creates one 256-bit AES key in the default settings and uses it for every encrypt and
 * decrypt call on the returned object. Each encryption draws a new 12-byte IV and puts it in front
 * of the GCM output, so decrypt can split the decoded bytes at that fixed length. Crypto failures
 * in both directions surface as IllegalStateException.
 */
package crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An AES key generated once and kept in the app's settings. Texts are encrypted with AES/GCM
 * and a random IV; the stored form is Base64 of the IV followed by the cipher text.
 */
public class SettingsKeyProvider implements KeyProvider {

    private static final String PREF_KEY = "accountKey";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private final SecretKey key;

    private SettingsKeyProvider(SecretKey key) {
        this.key = key;
    }

    public static KeyProvider create(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Locking on the class keeps two concurrent first calls from each generating and storing a
        // different key.
        synchronized (SettingsKeyProvider.class) {
            String stored = pref.getString(PREF_KEY, null);
            if (stored == null) {
                try {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    generator.init(256);
                    stored = Base64.encodeToString(generator.generateKey().getEncoded(),
                            Base64.NO_WRAP);
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
                // commit writes synchronously, so the key is stored before any text is encrypted
                // with it.
                pref.edit().putString(PREF_KEY, stored).commit();
            }
            return new SettingsKeyProvider(
                    new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES"));
        }
    }

    @Override
    public String encrypt(String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV, then the cipher text with GCM's 16-byte tag at its end: a
            // 5-byte text gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String decrypt(String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV comes from the first 12 bytes. The rest, tag included, is authenticated, and
            // a mismatch throws AEADBadTagException, which is reported here as
            // IllegalStateException.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
