/*
 * Wraps one command so the controller's single background executor can build its response later
 * and put it on the pending response queue, away from the calling thread.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.apdu.CommandApdu;

final class CommandRunnable implements Runnable {
    private final NfcController controller;
    private final CommandApdu command;

    private CommandRunnable(NfcController controller, CommandApdu command) {
        this.controller = controller;
        this.command = command;
    }

    public static Runnable create(NfcController controller, CommandApdu command) {
        return new CommandRunnable(controller, command);
    }

    @Override
    public void run() {
        controller.enqueueCommand(command);
    }
}
