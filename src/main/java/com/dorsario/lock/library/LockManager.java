package com.dorsario.lock.library;

import android.content.Context;
import android.text.TextUtils;

import com.crypto.core.KeyCipher;
import com.dorsario.lock.library.command.AddUserRequest;
import com.dorsario.lock.library.command.CipherKeyRequest;
import com.dorsario.lock.library.command.CommonDataRequest;
import com.dorsario.lock.library.command.CommonRequest;
import com.dorsario.lock.library.command.DeleteNfcRequest;
import com.dorsario.lock.library.command.DeleteUserRequest;
import com.dorsario.lock.library.command.GenericRequest;
import com.dorsario.lock.library.command.GetUserListRequest;
import com.dorsario.lock.library.command.MacRequest;
import com.dorsario.lock.library.command.ModifyUserRequest;
import com.dorsario.lock.library.command.OpenKeyRequest;
import com.dorsario.lock.library.command.OpenRecordRequest;
import com.dorsario.lock.library.command.PairedListRequest;
import com.dorsario.lock.library.command.PairingRequest;
import com.dorsario.lock.library.command.ParkingLockTypeRequest;
import com.dorsario.lock.library.command.ParkingLockTypeRequest2;
import com.dorsario.lock.library.command.PositionRequest;
import com.dorsario.lock.library.command.QueryCommonDataRequest;
import com.dorsario.lock.library.command.ReadDataRequest;
import com.dorsario.lock.library.command.ReadInfoRequest;
import com.dorsario.lock.library.command.ReadStatusRequest;
import com.dorsario.lock.library.command.RemoteOpenKeyRequest;
import com.dorsario.lock.library.command.SetCommonDataRequest;
import com.dorsario.lock.library.command.SetPositionRequest;
import com.dorsario.lock.library.command.SetSequenceRequest;
import com.dorsario.lock.library.command.Type18Request;
import com.dorsario.lock.library.command.Type20Request;
import com.dorsario.lock.library.command.UpdateAdminPasswordRequest;
import com.dorsario.lock.library.command.UpdateUserPasswordRequest;
import com.dorsario.lock.library.command.ZeroUuidRequest;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.AddFingerPrintResponse;
import com.dorsario.lock.library.response.BareCommonResponse;
import com.dorsario.lock.library.response.BasicResponse;
import com.dorsario.lock.library.response.ChainedSuccessResponse;
import com.dorsario.lock.library.response.CommonProtoResponse;
import com.dorsario.lock.library.response.CommonResponseHandler;
import com.dorsario.lock.library.response.CommonResponseParser;
import com.dorsario.lock.library.response.DoubleSuccHandler;
import com.dorsario.lock.library.response.DualSuccessResponse;
import com.dorsario.lock.library.response.GenericResponseHandler;
import com.dorsario.lock.library.response.KeyLogListHandler;
import com.dorsario.lock.library.response.LockBitsResponse;
import com.dorsario.lock.library.response.NfcPairResponse;
import com.dorsario.lock.library.response.NfcUserListResponse;
import com.dorsario.lock.library.response.OpenLockResponse;
import com.dorsario.lock.library.response.OpenKeyResponse;
import com.dorsario.lock.library.response.OpenRecordHandler;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.response.PairedListResponse;
import com.dorsario.lock.library.response.ParkingLockResponse;
import com.dorsario.lock.library.response.PlainCommonResponse;
import com.dorsario.lock.library.response.PlainSuccessResponse;
import com.dorsario.lock.library.response.SimpleSuccessResponse;
import com.dorsario.lock.library.response.SuccFailHandler;
import com.dorsario.lock.library.response.SuccessPairResponse;
import com.dorsario.lock.library.response.SuccessResponse;
import com.dorsario.lock.library.response.TrivialCommonResponse;
import com.dorsario.lock.library.response.UserListHandler;
import com.dorsario.lock.library.util.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class LockManager {

    static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    private static LockManager instance;
    private final Context mContext;
    private static boolean initialized = false;
    private static boolean logEnabled = true;
    private static boolean testMode = false;

    private LockManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * @param context Application Context
     */
    public static LockManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LockManager.class) {
                if (instance == null) {
                    instance = new LockManager(context);
                }
            }
        }
        return instance;
    }

    public void setConfig(boolean isLog, boolean isTest) {
        if (!initialized) {
            initialized = true;
            logEnabled = isLog;
            testMode = isTest;
        }
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static boolean isDebug() {
        return logEnabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    private LockConnector executeRequest(LockRequest request, LockResult response, LockCallback callback) {
        String label = request.getAddress();

        // reuse an existing connector for the same lock, otherwise open a new connection
        LockConnector connector = LockConnector.findConnector(label);
        if (connector != null) {
            boolean isConnected = connector.isConnectedCached(label);
            request.setConnected(isConnected);
            response.setConnected(isConnected);
            connector.reconnect((BaseRequest) request, response, callback);
        } else {
            connector = new LockConnector(mContext, (BaseRequest) request, response, callback);
            connector.connect();
        }

        return connector;
    }

    public void addKey(String label, String adminPwd, int offset, String info, LockCallback callback) {
        String broadcastName = Utils.buildBroadcastName(mContext, adminPwd, info, offset);
        OpenKeyRequest request = new OpenKeyRequest(label, broadcastName);
        LockResult response = new OpenKeyResponse(label);
        executeRequest(request, response, callback);
    }

    public void addTimedKey(String label, String adminPwd, LockCallback callback, long timeMinutes) {

        try {
            String broadcastName = Utils.buildBroadcastName(mContext, adminPwd, null, 1);
            RemoteOpenKeyRequest request = new RemoteOpenKeyRequest(label, broadcastName, timeMinutes);
            OpenLockResponse response = new OpenLockResponse(request.getAddress());
            response.setPassword(request.getSecret());
            executeRequest(request, response, callback);
        } catch (Exception e) {
            callback.onError(7002);
        }
    }

    public void addRemoteKey(String adminPwd, String broadcastName, String mac, String secureKey, String key,
                             String commonKey, String version, boolean isLoop, LockCallback callback) {
        LockRequest request = new PairingRequest(mContext, adminPwd, broadcastName, commonKey, version, isLoop, mac, secureKey, key);
        PairLockResponse response = new PairLockResponse(broadcastName);
        executeRequest(request, response, callback);
    }

    public void addCommonKey(String adminPwd, LockCallback callback) {
        LockRequest request = new MacRequest(adminPwd);
        LockResult response = new BasicResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void removeKey(String adminPwd, LockCallback callback) {
        LockRequest request = new ParkingLockTypeRequest2(adminPwd);
        LockResult response = new ParkingLockResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void syncKey(String adminPwd, LockCallback callback) {
        ParkingLockTypeRequest request = new ParkingLockTypeRequest(adminPwd);
        LockResult response = new ParkingLockResponse(request.getAddress());
        executeRequest(request, response, callback);
    }

    public void addTempKey(String adminPwd, String timeArea, String broadcastName, LockCallback callback) {
        LockRequest request = new UpdateAdminPasswordRequest(adminPwd, timeArea, broadcastName);
        LockResult response = new CommonResponseParser(adminPwd);
        executeRequest(request, response, callback);
    }

    public void resetKey(String adminPwd, LockCallback callback) {
        LockRequest request = new CommonRequest(adminPwd);
        LockResult response = new KeyLogListHandler(adminPwd);
        executeRequest(request, response, callback);
    }

    public void addKeyWithIndex(String adminPwd, int offset, LockCallback callback) {
        LockRequest request = new OpenRecordRequest(adminPwd, offset);
        LockResult response = new OpenRecordHandler(adminPwd);
        executeRequest(request, response, callback);
    }

    public void changeKeyIndex(String adminPwd, int index, LockCallback callback) {
        LockRequest request = new GetUserListRequest(adminPwd, index);
        LockResult response = new UserListHandler(adminPwd);
        executeRequest(request, response, callback);
    }

    public void addFlaggedKey(String adminPwd, String secureKey, boolean isLoop, LockCallback callback) {
        LockRequest request = new AddUserRequest(adminPwd, secureKey, isLoop);
        LockResult response = new PlainCommonResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void addKeyWithSlot(String adminPwd, int num, String num0, String broadcastName, LockCallback callback) {
        LockRequest request = new ModifyUserRequest(adminPwd, num, num0, broadcastName);
        LockResult response = new GenericResponseHandler(adminPwd);
        executeRequest(request, response, callback);
    }

    public void setKeyType(String adminPwd, int position, LockCallback callback) {
        LockRequest request = new DeleteUserRequest(adminPwd, position);
        LockResult response = new TrivialCommonResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void removeKeyRecord(String adminPwd, LockCallback callback) {
        LockRequest request = new QueryCommonDataRequest(adminPwd);
        LockResult response = new PairLockResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public String getAdminPassword(String strIndex) {
        PairLockResponse mac = KeyDatabase.getInstance(mContext).findById(strIndex);
        return mac != null && !TextUtils.isEmpty(mac.getMinAdminPassword())
                ? KeyCipher.decrypt(-8613303245920329199L, mac.getMinAdminPassword()) : "";
    }

    public void disableKey(String strIndex, LockCallback callback) {
        LockRequest request = new PairedListRequest(strIndex, false);
        LockResult response = new PairedListResponse(strIndex);
        executeRequest(request, response, callback);
    }

    public void addKeyWithSecret(String adminPwd, String broadcastName, LockCallback callback) {
        LockRequest request = new Type20Request(adminPwd, broadcastName);
        LockResult response = new SuccessPairResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void renameKey(String adminPwd, String broadcastName, LockCallback callback) {
        LockRequest request = new GenericRequest(adminPwd, broadcastName);
        LockResult response = new DualSuccessResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void updateKeyPassword(String adminPwd, String broadcastName, LockCallback callback) {
        LockRequest request = new Type18Request(adminPwd, broadcastName);
        LockResult response = new ChainedSuccessResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void updateKeyOwner(String adminPwd, String secureKey, LockCallback callback) {
        LockRequest request = new CommonDataRequest(adminPwd, secureKey);
        LockResult response = new BareCommonResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void updateKeyInfo(String adminPwd, String timeArea, String key, LockCallback callback) {
        LockRequest request = new UpdateUserPasswordRequest(adminPwd, timeArea, key);
        LockResult response = new CommonResponseHandler(adminPwd);
        executeRequest(request, response, callback);
    }

    public void storeKeyInfo(String adminPwd, String secureKey) {
        KeyDatabase.getInstance(mContext).updateKeyName(adminPwd, secureKey);
    }

    public void setKeyLabel(String adminPwd, String key, LockCallback callback) {
        LockRequest request = new CipherKeyRequest(adminPwd, key);
        LockResult response = new DoubleSuccHandler(adminPwd);
        executeRequest(request, response, callback);
    }

    public void lockKey(String adminPwd, LockCallback callback) {
        LockRequest request = new ZeroUuidRequest(adminPwd);
        LockResult response = new SuccFailHandler(adminPwd);
        executeRequest(request, response, callback);
    }

    public void addKeyWithCount(String adminPwd, String broadcastName, int orderId, LockCallback callback) {
        LockRequest request = new SetSequenceRequest(adminPwd, broadcastName, orderId);
        LockResult response = new LockBitsResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void setKeyStatus(String adminPwd, int position, LockCallback callback) {
        LockRequest request = new PositionRequest(adminPwd, position);
        LockResult response = new AddFingerPrintResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void setKeyOffset(String adminPwd, int position, LockCallback callback) {
        LockRequest request = new SetPositionRequest(adminPwd, position);
        LockResult response = new SimpleSuccessResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void queryKeyReport(String adminPwd, LockCallback callback) {
        LockRequest request = new ReadInfoRequest(adminPwd);
        LockResult response = new PlainSuccessResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void getKeyLog(String adminPwd, LockCallback callback) {
        LockRequest request = new ReadDataRequest(adminPwd);
        LockResult response = new NfcPairResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public boolean isConnecting(String adminPwd) {

        LockConnector connector = LockConnector.findConnector(adminPwd);

        return connector != null && connector.isConnecting();
    }

    public void cancelConnection(String adminPwd) {
        if (adminPwd != null) {
            LockConnector connector = LockConnector.findConnector(adminPwd);
            if (connector != null) {
                connector.cancel();
            }
        }
    }

    public void setKeyPeriod(String adminPwd, String secureKey, LockCallback callback) {
        LockRequest request = new SetCommonDataRequest(adminPwd, secureKey);
        LockResult response = new NfcUserListResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void setKeyRole(String adminPwd, String timeArea, LockCallback callback) {
        LockRequest request = new DeleteNfcRequest(adminPwd, timeArea);
        LockResult response = new CommonProtoResponse(adminPwd);
        executeRequest(request, response, callback);
    }

    public void getKeyStatus(String adminPwd, LockCallback callback) {
        LockRequest request = new ReadStatusRequest(adminPwd);
        LockResult response = new SuccessResponse(adminPwd);
        executeRequest(request, response, callback);
    }
}
