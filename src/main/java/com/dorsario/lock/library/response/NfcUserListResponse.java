/*
 * Collects the NFC cards held by a lock into the list that getUsers returns, from either a text or
 * a protobuf reply. Text is split on ":::", and each segment of exactly 42 characters becomes one
 * NFCUser. Protobuf adds one NFCUser per paired-card entry.
 */
package com.dorsario.lock.library.response;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorsario.lock.TSLKeySetResponse;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.domain.NFCUser;

import java.util.ArrayList;

public class NfcUserListResponse extends LockResult {
    public ArrayList<NFCUser> getUsers() {
        return users;
    }

    /**
     * Both parsers append to this list and neither clears it first; it stays empty when nothing
     * matches.
     */
    private ArrayList<NFCUser> users=new ArrayList<NFCUser>();

    public NfcUserListResponse(String data) {
        super(data);
    }

    @Override
    protected int parseData(String data) {
        int posSucc = data.indexOf("SUCC");
        int status = 0;
        // "SUCC" at position 0 or missing gives 100004 and adds no users.
        if (posSucc > 0) {
                String[] listrsp=data.split(":::");
                if (listrsp.length>0)
                {
                    for (int i=0;i<listrsp.length;i++)
                    {
                        String swipcard=listrsp[i];
                        // Segments of any other length are skipped. In a 42-character segment,
                        // type is at 2-3, number at 8-23, the enable flag at 25, index at 26-27
                        // and name at 28-37.
                        if(swipcard.length()==42) {
                            NFCUser user = new NFCUser();
                            user.index = swipcard.substring(26,28);
                            user.type = swipcard.substring(2,4);
                            user.number = swipcard.substring(8,24);
                            user.enbale = swipcard.substring(25,26);
                            user.name = swipcard.substring(28, 38);
                            users.add(user);

                        }
                    }
                }

        }
        else
        {
            status=100004;
        }
        return status;
    }

    @Override
    protected int parseProtobuf(byte[] response) {
        TSLKeySetResponse.TSLNFCPairListResponse ret = null;
        try {
            ret = TSLKeySetResponse.TSLNFCPairListResponse.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            // Returns before ret is touched, so a parse failure adds no users.
            return 3002;
        }


        if (ret != null) {
            Log.i("BluetoothGatt", "doParseProtocbuf: " + ret.toString());
            for (TSLKeySetResponse.TSLNFCPairedModel bean : ret.getNfcPairedsList()) {
                NFCUser user=new NFCUser();
                // Protobuf entries set only index, name and card number; type and the enable flag
                // stay unset. The numeric index becomes decimal text, e.g. 7 becomes "7".
                user.index=bean.getIndex()+"";
                user.name=bean.getName();
                user.number=bean.getCardNo();
                users.add(user);
            }
        }
        return ret.getResponseCode();
    }

    @Override
    protected boolean isDataComplete(String data) {
        return  (data.contains("SUCC")||data.toUpperCase().contains("FAIL"));
    }
}
