/*
 * Reads a text reply carrying a 128-bit field as 32 hex digits and exposes it as a list of
 * booleans. parseData finds "SUCC" and hands the text from 34 characters before it to hexToBinary.
 * parseBits then turns the binary string into the bits list that getBits returns.
 */
package com.dorsario.lock.library.response;

import com.dorsario.lock.library.LockResult;

import java.util.ArrayList;
import java.util.List;

public class LockBitsResponse extends LockResult {
    /**
     * Null until a parse reaches parseBits; it then holds 128 entries.
     */
    private List<Boolean> bits;
    private String bitString;

    @Override
    protected int parseData(String data) {
        int posSucc = data.indexOf("SUCC");
        int status = 0;
        // "SUCC" at position 0 or missing gives 100004; a position from 1 to 40 gives status 0 but
        // leaves bits null.
        if (posSucc > 0) {
            if (posSucc > 40) {
                // the bit field starts 34 characters before "SUCC"
                bitString = hexToBinary(data.substring(posSucc - 34));
                parseBits(bitString);
            }
        } else {
            status = 100004;
        }
        return status;
    }

    @Override
    protected boolean isDataComplete(String data) {
        return  (data.contains("SUCC")||data.toUpperCase().contains("FAIL"));
    }

    protected String hexToBinary(String data) {
        // Only the first 32 hex digits count. Each byte is prepended, so for "01" followed by
        // thirty "0"s the string ends in "00000001".
        data = data.substring(0, 32);
        String result = "";
        for (int i = 0; i < 16;i++) {
             String s1 = data.substring(i * 2, i * 2 + 2);
             // The binary digits are read as a decimal number and padded to eight places, e.g.
             // "0A" becomes 10, then "1010", then "00001010".
             String s = String.format("%08d",Integer.parseInt(Integer.toBinaryString(Integer.parseInt(s1, 16))));
             result = s + result;
        }
        return result;
    }

    protected void parseBits(String data)
    {
        int len = data.length();
        bits=new ArrayList<Boolean>();
        Boolean bit;
        // Walks from the last character back, so bits.get(0) is the lowest bit of the first hex
        // byte.
        for (int i = len - 1;i >= 0;i--)
        {
            String s = data.substring(i, i + 1);
            if ("0".equals(s))
            {
                bit = false;
            }
            else
            {
                bit = true;
            }
            bits.add(bit);
        }
    }

    public List<Boolean> getBits() {
        return bits;
    }

    public LockBitsResponse(String data) {
        super(data);
    }


}
