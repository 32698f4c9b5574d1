/*
 * A plain holder that pairs a key id and its cipher with the MAC address recovered for it.
 */
package com.dorsario.lock.key.bean;

/**
 * A key of table key_list whose MAC is missing and is decoded from its cipher on upgrade.
 */
public class KeyMacRow {
    public String id;
    public String cipher;
    public String macAddress;
}
