/*
 * Adds nothing to NetRequestBase; the constructor passes the key UUID and the new key value
 * straight through.
 */
package com.dorsario.lock.library.command;

/**
 * The plain "21" network-key command of NetRequestBase (renameKey sends the new broadcast name
 * with it); the "18" and "20" variants have their own classes.
 */
public class GenericRequest extends NetRequestBase {
    public GenericRequest(String uuid, String newKey) {
        super(uuid, newKey);
    }
}
