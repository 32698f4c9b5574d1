/*
 * Sends the NetRequestBase key-and-zeros layout under type "20".
 */
package com.dorsario.lock.library.command;

public class Type20Request extends NetRequestBase {

    public Type20Request(String uuid, String newKey) {
        super("20", uuid, newKey);
    }
}
