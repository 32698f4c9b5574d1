/*
 * Runs lock operations by pairing a command request with the result parser that reads the lock's
 * reply, then handing both and the caller's callback to executeRequest. executeRequest looks up
 * connections by the request's address: it reuses a registered LockConnector when one exists, and
 * otherwise creates one and connects it. Results reach the caller only through the LockCallback,
 * never as return values. A few methods work only on the local key database and send nothing to
 * the lock. Logging and test flags are static, shared by the whole process and fixed by the first
 * setConfig call.
 */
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

    /**
     * Shared by every instance and visible to the whole package, so other classes in this package
     * can schedule work on the same two threads; nothing in this class submits to it.
     */
    static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    /**
     * Created lazily by getInstance, one per process.
     */
    private static LockManager instance;
    /**
     * Holds the application context rather than the caller's context, so the static singleton does
     * not keep a shorter-lived context such as an Activity reachable.
     */
    private final Context mContext;
    /**
     * These three flags are static and shared process-wide; initialized becomes true on the first
     * setConfig call and then blocks any later change to logEnabled and testMode.
     */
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
        // The outer check skips locking once the singleton exists. The inner check, made under the
        // class lock, stops two threads that both saw null from each building one. Only the first
        // caller's context is used, and later context arguments are ignored.
        if (instance == null) {
            synchronized (LockManager.class) {
                if (instance == null) {
                    instance = new LockManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call has any effect, so call this once and early, before anything reads the
     * flags. Example: setConfig(false, true) followed by setConfig(true, false) leaves logging off
     * and test mode on.
     */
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

    /**
     * Returns the same logging flag as isLogEnabled; there is no separate debug setting.
     */
    public static boolean isDebug() {
        return logEnabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * The request's address is the lookup key. When a connector is already registered for it, that
     * connector's cached connection state is copied onto both the request and the result before
     * reconnect, so the two agree on whether the link is up. Otherwise a new connector is built
     * and connect is called. Every request passed here must also be a BaseRequest, or the cast
     * throws ClassCastException before anything is sent.
     */
    private LockConnector executeRequest(LockRequest request, LockResult response, LockCallback callback) {
        String mac = request.getAddress();

        // reuse an existing connector for the same lock, otherwise open a new connection
        LockConnector connector = LockConnector.findConnector(mac);
        if (connector != null) {
            boolean isConnected = connector.isConnectedCached(mac);
            request.setConnected(isConnected);
            response.setConnected(isConnected);
            connector.reconnect((BaseRequest) request, response, callback);
        } else {
            connector = new LockConnector(mContext, (BaseRequest) request, response, callback);
            connector.connect();
        }

        return connector;
    }

    /**
     * Utils builds the broadcast name from the phone, info and offset, and the open request
     * carries it; OpenKeyResponse reads the lock's reply and reports it through the callback.
     */
    public void openLock(String mac, String phone, int offset, String info, LockCallback callback) {
        String broadcastName = Utils.buildBroadcastName(mContext, phone, info, offset);
        OpenKeyRequest request = new OpenKeyRequest(mac, broadcastName);
        LockResult response = new OpenKeyResponse(mac);
        executeRequest(request, response, callback);
    }

    /**
     * Unlike openLock, no address is passed in. The request derives both the address and the
     * secret from the cipher, and the secret is given to the result as its password before
     * sending. The broadcast name is built with a null info and offset 1.
     */
    public void openLockWithSharedKey(String cipher, String phone, LockCallback callback, long endTime) {

        try {
            String broadcastName = Utils.buildBroadcastName(mContext, phone, null, 1);
            RemoteOpenKeyRequest request = new RemoteOpenKeyRequest(cipher, broadcastName, endTime);
            OpenLockResponse response = new OpenLockResponse(request.getAddress());
            response.setPassword(request.getSecret());
            executeRequest(request, response, callback);
        } catch (Exception e) {
            // Any exception from decoding the cipher, building the name or dispatching ends here,
            // and the caller receives only error code 7002, with no detail of which step failed.
            callback.onError(7002);
        }
    }

    /**
     * All pairing inputs, including both passwords, the secret and the admin flag, go into one
     * PairingRequest, the only request here that also receives the context. PairLockResponse
     * parses the reply, the same parser that getLockInfo uses.
     */
    public void pairLock(String deviceName, String mac, String countryCode, String phone, String lockAdminPassword,
                             String pairPassword, String secret, boolean admin, LockCallback callback) {
        LockRequest request = new PairingRequest(mContext, deviceName, mac, pairPassword, secret, admin, countryCode, phone, lockAdminPassword);
        PairLockResponse response = new PairLockResponse(mac);
        executeRequest(request, response, callback);
    }

    public void sendMacAddress(String mac, LockCallback callback) {
        LockRequest request = new MacRequest(mac);
        LockResult response = new BasicResponse(mac);
        executeRequest(request, response, callback);
    }

    /**
     * Addressed by MAC; switchParkingLockWithSharedKey uses the same result parser but takes its
     * address from a cipher.
     */
    public void switchParkingLock(String mac, LockCallback callback) {
        LockRequest request = new ParkingLockTypeRequest2(mac);
        LockResult response = new ParkingLockResponse(mac);
        executeRequest(request, response, callback);
    }

    /**
     * The address is read from the request built from the cipher, so the result is bound to
     * whichever lock that cipher names.
     */
    public void switchParkingLockWithSharedKey(String cipher, LockCallback callback) {
        ParkingLockTypeRequest request = new ParkingLockTypeRequest(cipher);
        LockResult response = new ParkingLockResponse(request.getAddress());
        executeRequest(request, response, callback);
    }

    /**
     * The old and new admin passwords travel together in one request; neither is checked here
     * before sending.
     */
    public void updateAdminPassword(String mac, String oldPassword, String newPassword, LockCallback callback) {
        LockRequest request = new UpdateAdminPasswordRequest(mac, oldPassword, newPassword);
        LockResult response = new CommonResponseParser(mac);
        executeRequest(request, response, callback);
    }

    /**
     * Fetches the open log with no page argument, unlike getOpenRecords and getUserList.
     */
    public void getOpenLog(String mac, LockCallback callback) {
        LockRequest request = new CommonRequest(mac);
        LockResult response = new KeyLogListHandler(mac);
        executeRequest(request, response, callback);
    }

    /**
     * Fetches only the given page; the page value goes into the request as given, with no range
     * check here.
     */
    public void getOpenRecords(String mac, int page, LockCallback callback) {
        LockRequest request = new OpenRecordRequest(mac, page);
        LockResult response = new OpenRecordHandler(mac);
        executeRequest(request, response, callback);
    }

    public void getUserList(String mac, int page, LockCallback callback) {
        LockRequest request = new GetUserListRequest(mac, page);
        LockResult response = new UserListHandler(mac);
        executeRequest(request, response, callback);
    }

    /**
     * The admin flag decides whether the new user is added as an administrator; the password
     * format is not checked here.
     */
    public void addUser(String mac, String password, boolean admin, LockCallback callback) {
        LockRequest request = new AddUserRequest(mac, password, admin);
        LockResult response = new PlainCommonResponse(mac);
        executeRequest(request, response, callback);
    }

    /**
     * userId selects the user to change, and the old password is sent along with the new one.
     */
    public void modifyUser(String mac, int userId, String oldPassword, String newPassword, LockCallback callback) {
        LockRequest request = new ModifyUserRequest(mac, userId, oldPassword, newPassword);
        LockResult response = new GenericResponseHandler(mac);
        executeRequest(request, response, callback);
    }

    public void deleteUser(String mac, int userId, LockCallback callback) {
        LockRequest request = new DeleteUserRequest(mac, userId);
        LockResult response = new TrivialCommonResponse(mac);
        executeRequest(request, response, callback);
    }

    /**
     * Reuses PairLockResponse, the parser used for pairing, to read the queried common data.
     */
    public void getLockInfo(String mac, LockCallback callback) {
        LockRequest request = new QueryCommonDataRequest(mac);
        LockResult response = new PairLockResponse(mac);
        executeRequest(request, response, callback);
    }

    /**
     * Reads the local key database only, with no lock traffic. It returns an empty string when no
     * key has this id or when the key's stored admin value is empty. Otherwise KeyCipher decrypts
     * the stored value using a fixed numeric key built into the code.
     */
    public String getAdminPassword(String keyId) {
        PairLockResponse key = KeyDatabase.getInstance(mContext).findById(keyId);
        return key != null && !TextUtils.isEmpty(key.getMinAdminPassword())
                ? KeyCipher.decrypt(-8613303245920329199L, key.getMinAdminPassword()) : "";
    }

    /**
     * The false flag is fixed for every call, so the address is the only input that varies.
     */
    public void getPairedList(String mac, LockCallback callback) {
        LockRequest request = new PairedListRequest(mac, false);
        LockResult response = new PairedListResponse(mac);
        executeRequest(request, response, callback);
    }

    public void addKeyWithSecret(String mac, String key, LockCallback callback) {
        LockRequest request = new Type20Request(mac, key);
        LockResult response = new SuccessPairResponse(mac);
        executeRequest(request, response, callback);
    }

    public void renameKey(String mac, String key, LockCallback callback) {
        LockRequest request = new GenericRequest(mac, key);
        LockResult response = new DualSuccessResponse(mac);
        executeRequest(request, response, callback);
    }

    public void updateKeyPassword(String mac, String key, LockCallback callback) {
        LockRequest request = new Type18Request(mac, key);
        LockResult response = new ChainedSuccessResponse(mac);
        executeRequest(request, response, callback);
    }

    /**
     * Needs the admin password, which travels inside the request; BareCommonResponse reads the
     * reply.
     */
    public void factoryReset(String mac, String adminPassword, LockCallback callback) {
        LockRequest request = new CommonDataRequest(mac, adminPassword);
        LockResult response = new BareCommonResponse(mac);
        executeRequest(request, response, callback);
    }

    public void updateUserPassword(String mac, String oldPassword, String newPassword, LockCallback callback) {
        LockRequest request = new UpdateUserPasswordRequest(mac, oldPassword, newPassword);
        LockResult response = new CommonResponseHandler(mac);
        executeRequest(request, response, callback);
    }

    /**
     * Changes only the locally stored name for this key id: nothing is sent to the lock and no
     * callback is involved.
     */
    public void updateKeyName(String keyId, String name) {
        KeyDatabase.getInstance(mContext).updateKeyName(keyId, name);
    }

    /**
     * The request goes to the device at keyChainMac, not to a lock's address, and carries the key
     * string.
     */
    public void copyKeyToKeyChain(String keyChainMac, String key, LockCallback callback) {
        LockRequest request = new CipherKeyRequest(keyChainMac, key);
        LockResult response = new DoubleSuccHandler(keyChainMac);
        executeRequest(request, response, callback);
    }

    /**
     * Sent to the key-chain device with no argument other than its address.
     */
    public void clearKeyChain(String keyChainMac, LockCallback callback) {
        LockRequest request = new ZeroUuidRequest(keyChainMac);
        LockResult response = new SuccFailHandler(keyChainMac);
        executeRequest(request, response, callback);
    }

    /**
     * The admin password and page number both go unchanged into the request.
     */
    public void getFingerprintSlots(String mac, String adminPassword, int page, LockCallback callback) {
        LockRequest request = new SetSequenceRequest(mac, adminPassword, page);
        LockResult response = new LockBitsResponse(mac);
        executeRequest(request, response, callback);
    }

    /**
     * The caller picks the slot; deleteFingerprint takes the same kind of slot number to name an
     * entry.
     */
    public void addFingerprint(String mac, int slot, LockCallback callback) {
        LockRequest request = new PositionRequest(mac, slot);
        LockResult response = new AddFingerPrintResponse(mac);
        executeRequest(request, response, callback);
    }

    public void deleteFingerprint(String mac, int slot, LockCallback callback) {
        LockRequest request = new SetPositionRequest(mac, slot);
        LockResult response = new SimpleSuccessResponse(mac);
        executeRequest(request, response, callback);
    }

    /**
     * Takes only the address, so no slot or password is sent.
     */
    public void clearFingerprints(String mac, LockCallback callback) {
        LockRequest request = new ReadInfoRequest(mac);
        LockResult response = new PlainSuccessResponse(mac);
        executeRequest(request, response, callback);
    }

    public void addNfcCard(String mac, LockCallback callback) {
        LockRequest request = new ReadDataRequest(mac);
        LockResult response = new NfcPairResponse(mac);
        executeRequest(request, response, callback);
    }

    /**
     * False when no connector is registered for the address; otherwise reports that connector's
     * own connecting state.
     */
    public boolean isConnecting(String mac) {

        LockConnector connector = LockConnector.findConnector(mac);

        return connector != null && connector.isConnecting();
    }

    /**
     * A null address, or one with no registered connector, is silently ignored, so this may be
     * called when nothing is in progress.
     */
    public void cancelConnection(String mac) {
        if (mac != null) {
            LockConnector connector = LockConnector.findConnector(mac);
            if (connector != null) {
                connector.cancel();
            }
        }
    }

    /**
     * Needs the admin password; NfcUserListResponse parses the returned card list.
     */
    public void getNfcCardList(String mac, String adminPassword, LockCallback callback) {
        LockRequest request = new SetCommonDataRequest(mac, adminPassword);
        LockResult response = new NfcUserListResponse(mac);
        executeRequest(request, response, callback);
    }

    /**
     * The card index is a string and goes into the request exactly as given.
     */
    public void deleteNfcCard(String mac, String cardIndex, LockCallback callback) {
        LockRequest request = new DeleteNfcRequest(mac, cardIndex);
        LockResult response = new CommonProtoResponse(mac);
        executeRequest(request, response, callback);
    }

    /**
     * Takes only the address, unlike getNfcCardList and deleteNfcCard, which also send a password
     * or an index.
     */
    public void clearNfcCards(String mac, LockCallback callback) {
        LockRequest request = new ReadStatusRequest(mac);
        LockResult response = new SuccessResponse(mac);
        executeRequest(request, response, callback);
    }
}
