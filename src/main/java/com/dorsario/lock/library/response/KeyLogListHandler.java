/*
 * Reads a key's log list into a KeyLogList, which is held in keyLogList and returned by
 * getKeyLogList. The list comes either from text records or from a protobuf TSLKeyLogListResponse.
 * Text replies are cut at SUCCO and split into records on "::::". Each record then gives either
 * the version, from the first record holding VTCQ, or a timestamp-and-name entry. The protobuf
 * path fills only the version and adds no entries.
 */
package com.dorsario.lock.library.response;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorsario.lock.TSLKeySetResponse;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.domain.KeyLogList;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KeyLogListHandler extends LockResult
{
    public KeyLogList keyLogList;

    public KeyLogListHandler(String response)
    {
        super(response);
    }

    public KeyLogList getKeyLogList()
    {
        return keyLogList;
    }

    @Override
    protected int parseResponse(String response)
    {
        int result = 0;
        // SUCCO must come after at least one character, so a reply that starts with SUCCO, or has
        // none, gives 100004.
        if (response.indexOf("SUCCO") > 0) {
            this.keyLogList = parseRecordString(response);
            if (this.keyLogList == null)
                result = -2;
        } else {
            result = 100004;
        }

        return result;
    }

    public static KeyLogList parseRecordString(String input)
    {
        KeyLogList keyLogList = null;
        // Timestamps are twelve digits, giving year, month, day, hour and minute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        if ((input != null) && (input.indexOf("SUCCO") >= 0))
        {
            // Everything from SUCCO onward is dropped, so only the records before it are parsed.
            input = input.substring(0, input.indexOf("SUCCO"));
            keyLogList = new KeyLogList();
            String[] items = input.split("::::");
            for (int i = 0; i < items.length; i++)
            {
                // Every '#' is removed from a record before it is examined.
                String item = items[i].replaceAll("#", "");
                // Only the first VTCQ record becomes the version, kept from VTCQ to the record's
                // end. A later VTCQ record falls through and is parsed as an entry.
                if (item.contains("VTCQ") && TextUtils.isEmpty(keyLogList.version)) {
                    keyLogList.version = item.substring(item.indexOf("VTCQ"));
                } else {
                    // A record reads time:name. A part that is missing or will not parse leaves
                    // its value null, and the entry is kept if either part survived. For example,
                    // "x:bob" gives an entry with a null date and the name bob.
                    String[] subItems = item.split(":");
                    Date date = null;
                    String name = null;
                    try {
                        date = sdf.parse(subItems[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        name = subItems[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if ((name != null) || (date != null)) {
                        keyLogList.items.add(new KeyLogList.Entry(name, date));
                    }
                }
            }
        }
        return keyLogList;
    }

    @Override
    protected boolean isResponseComplete(String response)
    {
        // SUCCO must match in exact case, while FAIL matches in any case.
        return response.contains("SUCCO") || response.toUpperCase().contains("FAIL");
    }

    @Override
    protected int parseProtobuf(byte[] response)
    {
        TSLKeySetResponse.TSLKeyLogListResponse keyLogListResponse;
        try {
             keyLogListResponse = TSLKeySetResponse.TSLKeyLogListResponse.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            // Undecodable bytes give 3002 and leave keyLogList unchanged.
            return 3002;
        }

        if (keyLogListResponse != null) {
            Log.i("BluetoothGatt", "doParseProtocbuf: " + keyLogListResponse.toString());

            // A new list replaces any earlier one, and only the version is copied from the
            // message.
            keyLogList = new KeyLogList();

            keyLogList.version = keyLogListResponse.getVersion();
            Log.i("BluetoothGatt", "version=" + keyLogList.version);
        }

        return keyLogListResponse.getResponseCode();
    }
}
