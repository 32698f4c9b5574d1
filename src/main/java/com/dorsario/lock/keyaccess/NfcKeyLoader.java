/*
 * Completes an NFC key loaded from LockKeyDatabase with its MAC, its credentials and its state
 * flags. Keys with source 1 take their credentials from the paired lock, and all other keys take
 * them from the decoded cipher. Time-limited keys are then marked overdue or expired against the
 * current time in seconds.
 */
package com.dorsario.lock.keyaccess;

import android.content.Context;

import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.domain.CipherKeyEntity;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.nfclibrary.ConciseNfcKey;

public class NfcKeyLoader {
    public static ConciseNfcKey enrichKey(Context context, String lockMac, ConciseNfcKey nfcKey) {
        ConciseNfcKey ret = LockKeyDatabase.getInstance().findNfcKeyAfter(lockMac, nfcKey);
        // When the lookup finds nothing, null is returned unchanged.
        if (ret != null) {
            ret.mac = lockMac;
            if (ret.source == 1) {
                PairLockResponse lock = KeyDatabase.getInstance(context).findById(lockMac);
                ret.password = lock.getSecret();
                ret.uuid = lock.getUUID();
                ret.index = lock.getIndex();
            } else {
                CipherKeyEntity cipherKeyEntity = Utils.decodeDeviceInfo(ret.cipher);
                ret.password = cipherKeyEntity.getPassword();
                ret.uuid = cipherKeyEntity.getUuid();
                ret.index = cipherKeyEntity.getIndex();
                // Lift keys take their floor from the cipher's uuid field.
                if (ret.isLift()) {
                    ret.floor = cipherKeyEntity.getUuid();
                }
            }
            //NFC设置过期状态
            if ((ret.authType == 2 && ret.type > 90)
                    || ret.type == 13) {
                // Start and end times are compared in seconds. With now at 1000, a startUseTime of
                // 1200 sets overdue and an endUseTime of 900 sets expire, and both can apply.
                long time = System.currentTimeMillis() / 1000L;
                if (ret.startUseTime > time) {
                    ret.setOverdue(true);
                }
                if (ret.endUseTime < time) {
                    ret.setExpire(true);
                }
            } else if (ret.authType == 0) {
                // An authType 0 key outside the timed case is disabled; any other key keeps its
                // flags as loaded.
                ret.setDisable(true);
            }
        }
        return ret;
    }
}
