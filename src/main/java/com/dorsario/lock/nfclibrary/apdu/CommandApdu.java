/*
 * Reads a frame received from the lock and turns it into the reply for the current state, updating
 * the shared OpenState held by NfcController as it goes. For state 1 it takes the MAC field from
 * the frame, asks the key provider for a key, checks that key and encrypts an open command with
 * it. The bytes it builds are saved in OpenState.key, so a later state 6 frame can be compared
 * with them by isKeyMatch. The static text methods supply the lazy log message classes.
 */
package com.dorsario.lock.nfclibrary.apdu;

import android.text.TextUtils;

import com.dorsario.lock.nfclibrary.ConciseNfcKey;
import com.dorsario.lock.nfclibrary.controller.NfcController;
import com.dorsario.lock.nfclibrary.protocol.CommandBytes;
import com.dorsario.lock.nfclibrary.helper.OpenState;
import com.dorsario.lock.nfclibrary.utils.HexUtils;
import com.dorsario.lock.nfclibrary.utils.Logger;

import java.util.Arrays;

public class CommandApdu extends AbstractApdu {

    public CommandApdu(byte[] bytes) {
        super(bytes);
    }

    /**
     * 获取返回数组的大小.
     */
    @Override
    public byte getExpectedLength() {
        int length;
        // When byte 4 is 0x10, byte 5 carries the length; for example, data[4]=0x10 and data[5]=1
        // give 1, which isOpenAllowed accepts. Any other byte 4 gives 6, the size of the status
        // arrays. The frame needs at least 5 bytes, or 6 in the 0x10 case.
        switch (data[4]) {
            case 0x10:
                length = data[5];
                break;
            default:
                length = 6;
                break;
        }
        return (byte) length;
    }

    /**
     * 根据状态机处理立即返回的状态值.
     */
    @Override
    public byte[] processCommand(byte state) {
        byte[] result;
        switch (state) {
            case 1:
                Logger.debug("CommandAPDU","D_SEND_MAC");
                // The reply is the encrypted key command built from the MAC in this frame,
                // starting from the controller's current key.
                result = encryptKeyCommand(NfcController.getInstance().getKey());
                break;
            case 2:
                Logger.debug("CommandAPDU","D_REQUEST_KEY");
                // States 2 and 3 both mark the open state as waiting and reply with
                // REQUEST_KEY_STATUS; only the log tag differs.
                NfcController.getInstance().getOpenState().state = OpenState.State.waiting;
                result = REQUEST_KEY_STATUS;
                break;
            case 3:
                Logger.debug("CommandAPDU","D_REQUEST_LIFT_KEY");
                NfcController.getInstance().getOpenState().state = OpenState.State.waiting;
                result = REQUEST_KEY_STATUS;
                break;
            case 4:
                Logger.debug("CommandAPDU","D_OPEN_SUCCESS");
                NfcController.getInstance().getOpenState().state = OpenState.State.success;
                NfcController.getInstance().getOpenState().errorMessage="password_right";
                result = OPEN_RESULT_STATUS;
                break;
            case 5:
                Logger.debug("CommandAPDU","D_OPEN_FAILURE");
                NfcController.getInstance().getOpenState().state = OpenState.State.failure;
                result = OPEN_RESULT_STATUS;
                break;
            case 6:
                Logger.debug("CommandAPDU","D_KEY_ERROR");
                // If the lock echoes back the exact command we last sent, the key was rejected, so
                // no retry is made.
                if (isKeyMatch()) {
                    // 返回的数据与上次发送的命令一致
                    NfcController.getInstance().getOpenState().state = OpenState.State.keyError;
                    NfcController.getInstance().getOpenState().errorMessage="password_error";
                    result = KEY_ERROR_STATUS;
                } else {
                    // With retryCount starting at 0, four mismatches in a row return RETRY_STATUS
                    // and raise the count to 4; the fifth returns FAILURE_STATUS.
                    if (NfcController.getInstance().getOpenState().retryCount > 3) {
                        // 重试超过3次后放弃
                        result = FAILURE_STATUS;
                    } else {
                        NfcController.getInstance().getOpenState().retryCount++;
                        result = RETRY_STATUS;
                    }
                }
                break;
            default:
                Logger.debug("CommandAPDU","UN_KNOW");
                result = UNKNOWN_STATUS;
                break;
        }
        return result;
    }

    /**
     * 判断本帧中的数据是否与上次发送的命令一致
     */
    private boolean isKeyMatch(){
        boolean result=false;
        // Compares the length-prefixed field at offset 7 with OpenState.key. The result is false
        // when the field is invalid, no command has been stored yet, or the two lengths differ.
        int keySize=fieldSize();
        byte[] preparePassword=NfcController.getInstance().getOpenState().key;
        if (keySize >= 0 && preparePassword != null && keySize == preparePassword.length) {
            byte[] password=new byte[keySize];
            System.arraycopy(data,7,password,0,password.length);
            if(Arrays.equals(password,preparePassword)){
                result=true;
            }
        }
        return result;
    }

    /**
     * 读取第6字节的数据长度, 超出本帧范围时返回-1
     */
    private int fieldSize() {
        // Byte 6 gives the size of the field that starts at offset 7, so a frame shorter than 7
        // bytes cannot hold one.
        if (data == null || data.length < 7) {
            return -1;
        }
        int size = data[6];
        // Byte 6 is signed, so 0x80 and above read as negative and are rejected. For example, in a
        // 13-byte frame, data[6]=6 gives 6 and data[6]=7 gives -1.
        if (size < 0 || size > data.length - 7) {
            return -1;
        }
        return size;
    }


    public boolean isOpenAllowed() {
        // True only when getExpectedLength yields 1, that is, byte 4 is 0x10 and byte 5 is 1.
        return getExpectedLength() == 1;
    }

    /**
     * 返回加密之后的要传递的命令
     */
    private byte[] encryptKeyCommand(ConciseNfcKey key) {
        byte[] result;
        int macSize=fieldSize();
        // A malformed MAC field fails at once and leaves the open state unchanged.
        if (macSize < 0) {
            return FAILURE_STATUS;
        }
        byte[] macBytes = new byte[macSize];
        System.arraycopy(data, 7, macBytes, 0, macBytes.length);
        String mac = HexUtils.bytesToHex(macBytes);
        // The MAC is normalized to one hex form before lookup, so the provider sees the same
        // string for the same bytes.
        mac = HexUtils.normalizeHex(mac);
        NfcController.getInstance().getOpenState().state = OpenState.State.receiveMac;
        // The provider gets both the MAC and the current key. The states receiveMac and searchKey
        // mark the moments before and after the lookup.
        ConciseNfcKey nfcKey = NfcController.getInstance().getKeyProvider().provideKey(mac,key);

        NfcController.getInstance().getOpenState().state = OpenState.State.searchKey;
        if (nfcKey == null) {
            NfcController.getInstance().getOpenState().state = OpenState.State.noKey;
            Logger.logLazy("CommandAPDU", NoKeyMessage.getInstance());
            result = FAILURE_STATUS;
        } else {
            // The found key becomes the controller's current key before it is checked, so later
            // state 1 frames start from it.
            NfcController.getInstance().setKey(nfcKey);
            //密码为空
            if (TextUtils.isEmpty(nfcKey.password)) {
                NfcController.getInstance().getOpenState().state = OpenState.State.keyError;
                NfcController.getInstance().getOpenState().errorMessage="password_error";
                result = encryptKeyCommand(nfcKey);
            } else if (nfcKey.isNeedNetwork()){//需要联网
                NfcController.getInstance().getOpenState().state = OpenState.State.needNetwork;
                NfcController.getInstance().getOpenState().errorMessage="need_network";
                result = encryptKeyCommand(nfcKey);
            } else if (nfcKey.isOverdue()) {
                NfcController.getInstance().getOpenState().state = OpenState.State.overdue;
                NfcController.getInstance().getOpenState().errorMessage="password_overdue";
                result = encryptKeyCommand(nfcKey);
            } else if (nfcKey.isExpire()){//过期
                NfcController.getInstance().getOpenState().state = OpenState.State.expire;
                NfcController.getInstance().getOpenState().errorMessage="password_expire";
                result = encryptKeyCommand(nfcKey);
            } else if (!nfcKey.isShow()){ //隐藏
                NfcController.getInstance().getOpenState().state = OpenState.State.hidden;
                NfcController.getInstance().getOpenState().errorMessage="password_hidden";
                result = encryptKeyCommand(nfcKey);
            } else if (nfcKey.isDisable()) {// 禁用
                NfcController.getInstance().getOpenState().state = OpenState.State.disable;
                NfcController.getInstance().getOpenState().errorMessage="password_disable";
                result = encryptKeyCommand(nfcKey);
            } else { // 一切正常
                if (nfcKey.type == 0) {
                    String index;
                    // The "000000" fallback ensures that substring(4, 6) below always has six
                    // characters to read.
                    if (TextUtils.isEmpty(nfcKey.index) || nfcKey.index.length() < 6) {
                        index = "000000";
                    } else {
                        index = nfcKey.index;
                    }
                    Logger.logLazy("CommandAPDU", UuidMessage.of(nfcKey));
                    String keyString = com.dorsario.lock.nfclibrary.utils.UuidUtils.toKeyString(nfcKey.uuid);
                    // The plain command is the last two index characters, then the password, then
                    // the key string, and must total 16 characters; for example, 2 + 6 + 8. Any
                    // other length makes the result OpenState.EMPTY_BYTES.
                    String cmd = index.substring(4, 6) + nfcKey.password + keyString;
                    Logger.logLazy("CommandAPDU", BeforeEncryptMessage.of(cmd));
                    if (cmd.length() != 16) {
                        result = OpenState.EMPTY_BYTES;
                    } else {
                        // The cipher key is the password twice plus its first four characters; a
                        // 6-character password gives 6 + 6 + 4 = 16 characters. The password needs
                        // at least 4 characters for substring(0, 4).
                        String keyK = nfcKey.password + nfcKey.password + nfcKey.password.substring(0, 4);
                        String encryptCmd = com.dorsario.lock.library.util.Unit8.encrypt(cmd.toUpperCase(), keyK);
                        Logger.logLazy("CommandAPDU", AfterEncryptMessage.of(encryptCmd));
                        // The cipher returns hex, which is converted back to the bytes sent to the
                        // lock.
                        result = HexUtils.hexToBytes(encryptCmd);
                    }
                } else {

                    // Other key types use the hex password directly as the key bytes that encrypt
                    // the fixed command bytes.
                    byte[] password = HexUtils.hexToBytes(nfcKey.password);
                    Logger.logLazy("CommandAPDU", PasswordMessage.of(nfcKey));
                    byte[] cmd = com.dorsario.lock.nfclibrary.utils.CryptoUtils.encrypt(CommandBytes.getCommandBytes(), password);
                    // For lift keys with a floor, the frame is laid out as the command, then one
                    // length byte, then the floor bytes. For example, a 16-byte command with floor
                    // "0102" gives 19 bytes, with byte 16 set to 2.
                    if (nfcKey.isLift() && !TextUtils.isEmpty(nfcKey.floor)) {
                        byte[] floor = HexUtils.hexToBytes(nfcKey.floor);
                        // The length byte keeps only the low 8 bits, so a floor longer than 255
                        // bytes is cut to fit it.
                        int floorSize = floor.length & 0xFF;
                        byte[] withFloor = new byte[cmd.length + floorSize + 1];
                        System.arraycopy(cmd, 0, withFloor, 0, cmd.length);
                        System.arraycopy(floor, 0, withFloor, cmd.length + 1, floorSize);
                        withFloor[cmd.length] = (byte) floorSize;
                        result = withFloor;
                    } else {
                        result = cmd;
                    }
                }
                // Saved so that isKeyMatch can detect the lock echoing this command in state 6; an
                // empty result is saved as well.
                NfcController.getInstance().getOpenState().key=result;
            }
        }
        return result;
    }

    /**
     * These text builders run only when a lazy log message asks for its text.
     */
    static String noKeyText() {
        return "has no key";
    }

    static String uuidText(ConciseNfcKey key) {
        return "encryptCommand nfcKey.remoteChipId:" + key.uuid;
    }

    static String beforeEncryptText(String cmd) {
        // the plain command contains the password, so it is not logged
        return "encryptCommand before Encrypt: cmd:<hidden>";
    }

    static String afterEncryptText(String cmd) {
        return "encryptCommand after Encrypt: cmd:" + cmd;
    }

    static String passwordText(ConciseNfcKey key) {
        // the password is not logged
        return "encryptCommand: cmd:<hidden>";
    }
}
