/*
 * Holds one entry of a lock's key list. Chip id, category and auth count are kept but not exposed
 * here. Only the name and the list position can be read, and status is the one field a screen may
 * change.
 */
package com.dorsario.lock.library.domain;

/** One key paired with a lock, as listed by the lock ("17"). */
public class PairedUser {
    private final String chipId;
    private final String category;
    private final String authCount;
    private final String name;
    private final String orderNumber;
    /** "0" enabled, "1" disabled, as the screen last set it. */
    private String status;

    public PairedUser(String chipId, String category, String authCount, String name, String orderNumber) {
        this.chipId = chipId;
        this.category = category;
        this.authCount = authCount;
        this.name = name;
        this.orderNumber = orderNumber;
    }

    public String getName() {
        return name;
    }

    /** The key's position in the lock's list, used to address it. */
    public int getUserId() {
        // Parses the list position on each call; it throws NumberFormatException when orderNumber
        // is null or not a decimal number.
        return Integer.parseInt(orderNumber);
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
