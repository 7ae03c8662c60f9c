package crypto;

/**
 * Another name of CryptoKey, under which callers hold the account key.
 */
public interface KeyProvider extends CryptoKey {
}
