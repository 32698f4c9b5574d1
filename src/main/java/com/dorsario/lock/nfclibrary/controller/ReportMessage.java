/*
 * Log-message supplier for the end of an open attempt: it keeps the controller, the finish reason
 * and the report flag, and asks the controller to describe the result.
 */
package com.dorsario.lock.nfclibrary.controller;

import com.dorsario.lock.nfclibrary.utils.Logger;

final class ReportMessage implements Logger.MessageSupplier {
    private final NfcController controller;
    private final int reason;
    private final boolean needReport;

    private ReportMessage(NfcController controller, int reason, boolean needReport) {
        this.controller = controller;
        this.reason = reason;
        this.needReport = needReport;
    }

    public static Logger.MessageSupplier create(NfcController controller, int reason, boolean
            needReport) {
        return new ReportMessage(controller, reason, needReport);
    }

    @Override
    public String getMessage() {
        // The controller reads its current key at this call, so the text depends on when
        // getMessage runs, not on when the supplier was made.
        return controller.describeResult(reason, needReport);
    }
}
