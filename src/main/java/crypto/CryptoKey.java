package crypto;

/**
 * A key that encrypts a text to a storable string and decrypts it back.
 */
public interface CryptoKey {

    String encrypt(String plain);

    String decrypt(String encrypted);
}
