/*
 * Reads the list of keys paired with a lock. For text, parsePairedList splits the reply on ":::",
 * skips the first segment and turns each usable later segment into a PairedUser. For protobuf,
 * only the version is recorded and the list is left empty. getPairedList returns null when nothing
 * has been parsed or the text held no ":::".
 */
package com.dorsario.lock.library.response;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorsario.lock.TSLKeySetResponse;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.domain.PairedUser;

import java.util.ArrayList;
import java.util.List;

public class PairedListResponse extends LockResult {
    /**
     * Set only by the protobuf path.
     */
    private String version;

    public List<PairedUser> pairedList;



    @Override
    protected int parseProtobuf(byte[] response) {
        TSLKeySetResponse.TSLPariedListResponse ret = null;
        try {
            ret = TSLKeySetResponse.TSLPariedListResponse.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return 3002;
        }

        if (ret != null) {
            Log.i("BluetoothGatt", "doParseProtocbuf: " + ret.toString());
            pairedList = new ArrayList<>();
            version = ret.getVersion();

        }
        // Reached only after parseFrom succeeded, so ret is set.
        return ret.getResponseCode();

    }

    @Override
    protected int parseData(String data) {
        int eof = data.indexOf("SUCC");
        int status = 0;
        // "SUCC" at position 13 or earlier, or missing, gives 100004 and leaves pairedList as it
        // was.
        if (eof > 13) {
            pairedList = parsePairedList(data);
        } else {
            status = 100004;
        }
        return status;
    }

    public static List<PairedUser> parsePairedList(String data){
        List<PairedUser> pairedList = null;
        // Static, so any text can be passed in. Empty input or input without ":::" returns null;
        // when only the header or unusable segments remain, the result is an empty list.
        if(!TextUtils.isEmpty(data) && data.contains(":::")) {
            String[] list = data.split(":::");
            if (list != null && list.length > 0) {
                pairedList = new ArrayList<PairedUser>();
                int index = 0;
                for (String item : list) {
                    // the first segment is the header
                    if (index == 0) {
                        index++;
                        continue;
                    }
                    // Segments under 42 encoded bytes, or holding "SUCC", are skipped and do not
                    // advance index. Multi-byte characters count more than once.
                    if (item.getBytes().length >= 42 && !item.contains("SUCC")) {
                        String chipId = item.substring(0, 24);
                        // A chip id of all zeros adds no entry but still advances index, so later
                        // entries keep their place in the order numbering.
                        if(!"000000000000000000000000".equals(chipId)) {
                            // Layout: chip id 0-23, category at 25, auth count 26-27, name from 28
                            // to the end.
                            String lockName = item.substring(28, item.length());
                            String lockCategory = item.substring(25, 26);
                            String authCount = item.substring(26, 28);
                            if (!TextUtils.isEmpty(lockName) && lockName.contains("#")) {
                                // A name holding "#" loses every "#" and gets "***" appended, e.g.
                                // "Door#1" becomes "Door1***".
                                lockName = lockName.replace("#", "") + "***";
                            }
                            // zero-padded six-digit order number
                            String appendStr = "";
                            // The first segment after the header gives "000000" and the twelfth
                            // gives "000011"; numbers longer than six digits get no padding.
                            int len = (index - 1 + "").length();
                            for (int i = 0; i < (6 - len); i++) {
                                appendStr += "0";
                            }
                            String orderNumber = appendStr + (index - 1);
                            pairedList.add(new PairedUser(chipId, lockCategory, authCount, lockName, orderNumber));
                        }
                        index++;
                    }
                }
            }
        }
        return pairedList;
    }

    @Override
    protected boolean isDataComplete(String data) {
        // "SUCC" must be upper case; "FAIL" ends the reply in any case.
        return (data.contains("SUCC")||data.toUpperCase().contains("FAIL"));
    }

    public PairedListResponse(String data) {
        super(data);
    }

    public List<PairedUser> getPairedList() {
        return pairedList;
    }

}
