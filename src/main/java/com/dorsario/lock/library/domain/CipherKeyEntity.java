/*
 * Holds the five decoded fields of a shared key as immutable strings. Several getters return the
 * same field under different names: three for the MAC, two for the secret, three for the UUID, two
 * for the index and two for the category. Callers may use whichever name fits, because all of them
 * read the same value.
 */
package com.dorsario.lock.library.domain;

/**
 * A shared key as decoded from its 64-character cipher (Utils.decodeDeviceInfo): the lock's MAC,
 * the key's UUID (24 hex), the secret (6 digits), the key's slot index (6 digits) and the lock
 * category the key was issued for.
 */
public class CipherKeyEntity {
    /**
     * All fields are final and set only by the constructor, so an entity never changes after
     * decoding.
     */
    private final String mac;
    private final String secret;
    private final String key;
    private final String index;
    private final String category;

    public CipherKeyEntity(String mac, String secret, String key, String index, String category) {
        this.mac = mac;
        this.secret = secret;
        this.key = key;
        this.index = index;
        this.category = category;
    }

    /** The lock's MAC address, "AA:BB:CC:DD:EE:FF". */
    public String getCipher() {
        return mac;
    }

    public String getMac() {
        return mac;
    }

    public String getMacAddress() {
        return mac;
    }

    public String getSecret() {
        return secret;
    }

    /** The NFC password of the key is its secret. */
    public String getPassword() {
        return secret;
    }

    public String getKey() {
        return key;
    }

    public String getUuid() {
        return key;
    }

    public String getKeyUuid() {
        return key;
    }

    /** Slot index, six digits. */
    public String getIndex() {
        return index;
    }

    public String getUidIndex() {
        return index;
    }

    /** Lock category (decimal), e.g. 11 for an elevator. */
    public String getLockType() {
        return category;
    }

    /**
     * Returns the lock category, the same value as getLockType, despite its name.
     */
    public String getRemoteKey() {
        return category;
    }

    @Override
    public String toString() {
        // The secret is left out of the text, while the MAC, UUID, index and category are shown.
        return "CipherKeyEntity{mac='" + mac + "', uuid='" + key + "', index='" + index
                + "', category='" + category + "'}";
    }
}
