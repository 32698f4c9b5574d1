/*
 * A singleton that answers command byte arrays for a phone-emulated door card and tracks a single
 * open attempt. handleBytes stamps the start time on a result-success input and returns a fixed
 * template. Any other input goes to dispatch, which parses a CommandApdu. An open-allowed command
 * is handed to a single-thread executor that builds its response and queues it, while the caller
 * gets a lift template at once. Other commands are answered from that queue first, or else built
 * on the spot. finishOpen maps the final OpenState to a message on the current key, notifies the
 * listener, then resets the key and state.
 */
package com.dorsario.lock.nfclibrary.controller;

import android.content.Context;
import android.text.TextUtils;

import com.dorsario.lock.nfclibrary.ConciseNfcKey;
import com.dorsario.lock.nfclibrary.callback.KeyProvider;
import com.dorsario.lock.nfclibrary.callback.OpenResultListener;
import com.dorsario.lock.nfclibrary.apdu.ApduCommand;
import com.dorsario.lock.nfclibrary.apdu.CommandApdu;
import com.dorsario.lock.nfclibrary.apdu.ProtocolApdu;
import com.dorsario.lock.nfclibrary.protocol.ResponseCheck;
import com.dorsario.lock.nfclibrary.helper.OpenState;
import com.dorsario.lock.nfclibrary.ResourceIds.StringIds;
import com.dorsario.lock.nfclibrary.utils.HexUtils;
import com.dorsario.lock.nfclibrary.utils.Logger;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 控制手机虚拟Door卡
 */
public class NfcController {
    /**
     * The same array instance is returned for every result-success input; no response is built or
     * queued for it.
     */
    private static final byte sResultTemplate[] = ResponseCheck.RESPONSE_TEMPLATE;
    // Key提供器
    private KeyProvider mKeyProvider;
    // 当前Key
    private volatile ConciseNfcKey mCurrentKey = ConciseNfcKey.EMPTY;
    // 开锁状态，完成后回归初始状态
    private volatile OpenState mOpenState = new OpenState();
    // 开锁返回结果监听器
    private OpenResultListener mResultListener;
    /**
     * Written by the executor thread and polled by the caller thread, hence a concurrent queue;
     * responses come out oldest first.
     */
    private final ConcurrentLinkedQueue<ApduCommand> mResponseQueue = new ConcurrentLinkedQueue<>();
    /**
     * One worker thread keeps open commands, and the responses they queue, in submission order, so
     * the clear that finishOpen submits runs after any of them already submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private NfcController() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final NfcController INSTANCE = new NfcController();
    }

    public static NfcController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 初始化配置
     *
     * @param keyProvider    Key提供器
     * @param resultListener 开锁结果监听器
     */
    public void setCallbacks(KeyProvider keyProvider, OpenResultListener resultListener) {
        // The listener may be null; finishOpen then skips the callback but still logs and resets.
        mKeyProvider = keyProvider;
        mResultListener = resultListener;
    }

    /**
     * 获取初始化配置的KeyProvider
     *
     * @return KeyProvider
     */
    public KeyProvider getKeyProvider() {
        return mKeyProvider;
    }

    /**
     * 初始化当前CurrentKey
     *
     * @param key ConciseNfcKey
     */
    public void setKey(ConciseNfcKey key) {
        // finishOpen replaces this with ConciseNfcKey.EMPTY, so a key set here lasts only until
        // the end of the current attempt.
        mCurrentKey = key;
    }

    /**
     * 获取当前CurrentKey
     *
     * @return ConciseNfcKey
     */
    public ConciseNfcKey getKey() {
        return mCurrentKey;
    }

    /**
     * 获取开锁状态
     *
     * @return OpenState
     */
    public OpenState getOpenState() {
        // Returns the live object, which finishOpen resets in place rather than replacing, so a
        // held reference sees the reset; buildResponse also reads its key through this getter.
        return mOpenState;
    }

    /**
     * 根据input命令产出对应的响应byte数组
     *
     * @param input byte[]
     * @return byte[]
     */
    public byte[] handleBytes(byte[] input) {
        // startTime set here is what finishOpen later copies into the key's openDoorStartTime.
        if (ResponseCheck.isResultSuccess(input)) {
            // 记录开锁开始时间
            mOpenState.startTime = System.currentTimeMillis();
            return sResultTemplate;
        }
        return dispatch(input);
    }

    /**
     * 根据input命令产出对应的响应byte数组
     *
     * @param input byte[]
     * @return byte[]
     */
    private byte[] dispatch(byte[] input) {
        CommandApdu command = new CommandApdu(input);
        // 解析命令，并对命令进行判断，并生成对应的响应
        if (command.isOpenAllowed()) {
            // 开锁命令交给后台线程处理，响应放入队列
            mExecutor.execute(CommandRunnable.create(this, command));
            // The reader gets the lift template now; this command's real response reaches it only
            // later, as the reply to a following non-open command.
            return ProtocolApdu.getLiftTemplate();
        } else {
            // 除开锁之外的命令，优先返回队列中已准备好的响应
            ApduCommand pendingResponse = mResponseQueue.poll();
            byte[] rspPayload;
            // If a queued response exists it was built for an earlier open command, and the
            // current command is then not processed at all; only an empty queue makes it build its
            // own reply here.
            if (pendingResponse == null) {
                rspPayload = buildResponse(command).getPayload();
                // The supplier holds the payload and does the hex formatting only when its
                // getMessage is called.
                Logger.logLazy("NfcController", NullCheckMessage.create(rspPayload));
            } else {
                rspPayload = pendingResponse.getPayload();
                Logger.logLazy("NfcController", NotNullCheckMessage.create(rspPayload));
            }
            return rspPayload;
        }
    }

    /**
     * 构建并记录响应
     *
     * @param command command
     */
    void enqueueCommand(CommandApdu command) {
        // Runs on the executor thread through CommandRunnable; the response offered here is handed
        // out by a later dispatch call.
        mResponseQueue.offer(buildResponse(command));
    }

    static String describeNull(byte[] rspPayload) {
        return "==null " + HexUtils.toHex(rspPayload);
    }

    static String describeNotNull(byte[] rspPayload) {
        return "!=null " + HexUtils.toHex(rspPayload);
    }

    /**
     * 构建响应
     *
     * @param command command
     * @return APDU Response Packet with/without Payload
     */
    private ApduCommand buildResponse(ApduCommand command) {
        // The command's expected length feeds processCommand, then three status results override
        // it before updateState: failure gives 127, key error gives 6, and retry replaces the
        // response with one built from the open state's key and gives 126. Example: a result equal
        // to KEY_ERROR_STATUS yields that status wrapped in a ProtocolApdu and updated with 6.
        byte len = command.getExpectedLength();
        byte[] result = command.processCommand(len);
        ApduCommand response = new ProtocolApdu(result);
        // Arrays.equals compares contents, so any result equal in value to a status array takes
        // that branch.
        if (Arrays.equals(result, ApduCommand.FAILURE_STATUS)) {
            len = 127;
        } else if (Arrays.equals(result, ApduCommand.KEY_ERROR_STATUS)) {
            len = 6;
        } else if (Arrays.equals(result, ApduCommand.RETRY_STATUS)) {
            // Going through the singleton reaches this same object, since the private constructor
            // leaves InstanceHolder as the only creator.
            response = new ProtocolApdu(NfcController.getInstance().getOpenState().key);
            len = 126;
        }
        response.updateState(len);
        return response;
    }

    /**
     * 终止当前开锁动作
     */
    public void finishOpen(Context context, int reason) {
        // Cleared now and again on the executor, after any open command of this attempt still
        // queued or running there, so a response built for this attempt is never served in the
        // next one.
        mResponseQueue.clear();
        mExecutor.execute(mResponseQueue::clear);
        // endTime is copied onto the key only when the listener is called below; otherwise the
        // logged delay uses whatever times the key already held.
        mOpenState.endTime = System.currentTimeMillis();
        // needReport becomes true only for success and failure; the other named states blank
        // errorMessage, so with no report flag the listener is skipped for them.
        boolean needReport = false;
        switch (mOpenState.state) {
            case original:
                Logger.logLazy("NfcController", OriginalMessage.getInstance());
                mCurrentKey.errorMessage = "";
                break;
            case receiveMac:
                Logger.logLazy("NfcController", ReceiveMacMessage.getInstance());
                mCurrentKey.errorMessage = "";
                break;
            case searchKey:
                Logger.logLazy("NfcController", SearchKeyMessage.getInstance());
                mCurrentKey.errorMessage = "";
                break;
            case waiting:
                Logger.logLazy("NfcController", WaitingMessage.getInstance());
                mCurrentKey.errorMessage = "";
                break;
            case success:
                Logger.logLazy("NfcController", SuccessMessage.getInstance());
                needReport = true;
                mCurrentKey.openDoorSuccess = true;
                mCurrentKey.errorMessage = context.getString(StringIds.open_suss_welcome_back);
                break;
            case failure:
                Logger.logLazy("NfcController", FailureMessage.getInstance());
                needReport = true;
                // Constant-first equals also handles a null code; any code not listed, null
                // included, gets the not-key message.
                if ("password_error".equals(mOpenState.errorMessage)) {
                    mCurrentKey.errorMessage = context.getString(StringIds.open_fair_password_wrong);
                } else if ("password_overdue".equals(mOpenState.errorMessage)) {
                    mCurrentKey.errorMessage = context.getString(StringIds.open_fair_key_out_time);
                } else if ("password_expire".equals(mOpenState.errorMessage)) {
                    mCurrentKey.errorMessage = context.getString(StringIds.open_fair_key_date);
                } else if ("password_hidden".equals(mOpenState.errorMessage)) {
                    mCurrentKey.errorMessage = context.getString(StringIds.open_fair_key_invisible);
                } else if ("password_disable".equals(mOpenState.errorMessage)) {
                    mCurrentKey.errorMessage = context.getString(StringIds.open_fair_key_disable);
                } else {
                    mCurrentKey.errorMessage = context.getString(StringIds.open_fair_not_key);
                }
                mCurrentKey.openDoorSuccess = false;
                break;
            case keyError:
                Logger.logLazy("NfcController", KeyErrorMessage.getInstance());
                mCurrentKey.errorMessage = "";
                break;
            case overdue:
                Logger.logLazy("NfcController", OverdueMessage.getInstance());
                mCurrentKey.errorMessage = "";
                break;
            case expire:
                Logger.logLazy("NfcController", ExpireMessage.getInstance());
                mCurrentKey.errorMessage = "";
                break;
            case hidden:
                Logger.logLazy("NfcController", HiddenMessage.getInstance());
                mCurrentKey.errorMessage = "";
                break;
            case noKey:
                Logger.logLazy("NfcController", NoKeyMessage.getInstance());
                mCurrentKey.errorMessage = "";
                break;
            // The default branch leaves errorMessage untouched, so a non-empty message still
            // reaches the listener with needReport false.
            default:
                break;
        }
        // Start and end times are copied to the key only on this path, right before the callback.
        if (mResultListener != null && (needReport || !TextUtils.isEmpty(mCurrentKey.errorMessage))) {
            mCurrentKey.openDoorStartTime = mOpenState.startTime;
            mCurrentKey.openDoorEndTime = mOpenState.endTime;
            mResultListener.onOpenResult(mCurrentKey, needReport);
        }
        // Submitted before the reassignment below so the supplier's controller still points at the
        // finished key if the message is produced right away.
        Logger.logLazy("NfcController", ReportMessage.create(this, reason, needReport));
        mCurrentKey = ConciseNfcKey.EMPTY;
        // Reset in place, so the next attempt reuses the same OpenState object.
        mOpenState.reset();
        mCurrentKey.release();
    }

    /**
     * Static texts for the per-state log suppliers in this package; each returns a fixed string
     * naming one state.
     */
    static String describeOriginal() {
        return "openState = original";
    }

    static String describeReceiveMac() {
        return "openState = receiveMac";
    }

    static String describeSearchKey() {
        return "openState = searchKey";
    }

    static String describeWaiting() {
        return "openState = waiting";
    }

    static String describeSuccess() {
        return "openState = success";
    }

    static String describeFailure() {
        return "openState = failure";
    }

    static String describeKeyError() {
        return "openState = keyError";
    }

    static String describeOverdue() {
        return "openState = overdue";
    }

    static String describeExpire() {
        return "openState = expire";
    }

    static String describeHidden() {
        return "openState = hidden";
    }

    static String describeNoKey() {
        return "openState = noKey";
    }

    /**
     * Reads mCurrentKey when called, not when the supplier was created. The delay is end minus
     * start in milliseconds; for example, start 1000 and end 1850 give delay = 850.
     */
    final String describeResult(int reason, boolean needReport) {
        return "reason = " + reason + " delay = " + (mCurrentKey.openDoorEndTime - mCurrentKey
                .openDoorStartTime) + " needReport = " + needReport + " errorMessage = " +
                mCurrentKey.errorMessage;
    }
}
