/*
 * Builds outgoing frames in the documented layout. The constructor puts a three-byte header in
 * front of the given bytes, and updateState fills in the flag and status bytes from the state.
 * processCommand updates that same array and returns it, so getPayload and getExpectedLength see
 * the latest status.
 */
package com.dorsario.lock.nfclibrary.apdu;

import com.dorsario.lock.nfclibrary.controller.NfcController;
import com.dorsario.lock.nfclibrary.helper.OpenState;

/**
 * <pre>
 * 帧格式:
 * 0.标识位，固定为1
 * 1.状态值
 * 2.数据的大小
 * 3.之后为数据
 * </pre>
 */
public class ProtocolApdu extends AbstractApdu {

    private static final byte[] INIT_TEMPLATE = {0x01, 0x02, 0x06, 0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x0A};
    private static final byte[] liftTemplate={0x01,0x04,0x06,0x0B,0x0B,0x0B,0x0B,0x0B,0x0B};

    public ProtocolApdu(byte[] data) {
        super(data);
        // For example, 6 data bytes give a 9-byte frame of 0x00, 0x00, 0x06 and then the data.
        // Flag and status stay zero until updateState runs, and the size byte keeps only the low 8
        // bits of the length.
        int dataLen=data.length & 0xFF;
        byte[] copy = new byte[3+dataLen];
        System.arraycopy(data,0,copy,3,dataLen);
        copy[2]=(byte)dataLen;
        this.data=copy;
    }


    /**
     * 获取更新的预期长度.
     */
    @Override
    public byte getExpectedLength() {
        return data[1];
    }

    /**
     * 我们在发送立即返回之前需要调用状态处理一笔数据
     */
    @Override
    public byte[] processCommand(byte state) {
        updateState(state);
        return data;
    }

    @Override
    public void updateState(byte state) {
        data[0]=0x01;
        // States 2 and 3 share status 4, and states 4 and 5 share status 7. Any unlisted state
        // keeps the previous status. State 127 also marks the open state as noKey.
        switch (state) {
            case 1:
                data[1]=0x03;
                break;
            case 2:
                data[1]=0x04;
                break;
            case 3:
                data[1]=0x04;
                break;
            case 4:
                data[1]=0x07;
                break;
            case 5:
                data[1]=0x07;
                break;
            case 6:
                data[1]=0x08;
                break;
            case 126:
                data[1]=0x03;
                break;
            case 127:
                data[1]=0x05;
                NfcController.getInstance().getOpenState().state = OpenState.State.noKey;
                break;
            default:
                break;
        }
    }

    @Override
    public byte[] getPayload() {
       return data;
    }

    public static byte[] getLiftTemplate() {
        return liftTemplate;
    }
}
