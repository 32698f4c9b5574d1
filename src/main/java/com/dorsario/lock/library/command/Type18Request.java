/*
 * Sends the NetRequestBase key-and-zeros layout under type "18".
 */
package com.dorsario.lock.library.command;

public class Type18Request extends NetRequestBase {

    public Type18Request(String uuid, String newKey) {
        super("18", uuid, newKey);
    }
}
