/*
 * Holds private key bytes tagged with a security category. Only categories 5 and 6 are accepted,
 * each with one exact byte length, and anything else throws IllegalArgumentException. Bytes pass
 * through ByteArrays.clone both when stored and when returned by getKey.
 */
package security.keys;

import crypto.AsymmetricKey;

import util.ByteArrays;

public final class SecurityKeyPrivate extends AsymmetricKey {

    public int securityCategory;

    public byte[] key;

    public SecurityKeyPrivate(int securityCategory, byte[] key) {
        // Passes true to the AsymmetricKey constructor, where the public key class passes false.
        super(true);
        switch (securityCategory) {
            case 5:
                if (key.length != 5224) {
                    throw new IllegalArgumentException("invalid key size for security category");
                }
                break;
            case 6:
                if (key.length != 12392) {
                    throw new IllegalArgumentException("invalid key size for security category");
                }
                break;
            default:
                throw new IllegalArgumentException(common.StringUtils.concat("unknown security category: ", securityCategory));
        }

        this.securityCategory = securityCategory;
        this.key = ByteArrays.clone(key);
    }

    public final byte[] getKey() {
        return ByteArrays.clone(this.key);
    }

}
