/*
 * Shows a face-to-face share QR code for a personal key (key type 0) or a house (any other type),
 * plus the family list carried by the parent's KeyFamilyListEvent. On each resume it fetches a
 * share token and builds an &-separated field string. It Base64-encodes that string into the param
 * of a QRShare link, renders the link as a bitmap through executeAsync and swaps it into the
 * image. A MessageHandler then repeats the refresh at the next two-minute wall-clock boundary and
 * every two minutes after that, until onDestroy removes the pending message.
 */
package com.dorsario.lock.key;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.component.bean.ApiPresenter;
import com.dorsario.component.qrcode.QrCodeUtils;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.LinkUtils;

public class KeyShareToFamilyQrFragment extends KeyShareToFamilyBaseFragment implements MessageHandler.MessageCallback {

    private static final String TAG = KeyShareToFamilyQrFragment.class.getSimpleName();

    private ViewGroup familyMemberLayout;

    private KeyBean keyBean;

    private HouseBean house;

    private VillageBean village;

    private ImageView ivQr;

    private int keyType;

    private String nickName;

    /**
     * This is the locally stored record for the personal key, found by MAC; requestPersonalQr does
     * nothing while it is null.
     */
    private PairLockResponse mKey;

    private DBUser currentUser;

    private String keyNames;

    private String expiredDate;

    private String villageName;

    private ApiPresenter qrBean;

    /**
     * Drives the periodic refresh; message 0 is the only message it uses.
     */
    private MessageHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_share_to_family_qr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 处理传递过来的参数
        villageName = getArguments().getString("PN");
        keyNames = getArguments().getString("TA");
        expiredDate = getArguments().getString("KV");
        keyBean = getArguments().getParcelable("extra.keys");
        house = getArguments().getParcelable("extra.houses");
        village = getArguments().getParcelable("extra.villages");
        keyType = getArguments().getInt("extra.key.type");

        // The handler is created before the early returns below, so onResume and onDestroy can
        // always use it.
        handler = new MessageHandler(this);

        ivQr = (ImageView) view.findViewById(R.id.iv_qr);
        currentUser = UserSession.getCurrentUser(getActivity());
        qrBean = new ApiPresenter();

        // Without a user, neither the key lookup nor the family subscription happens. Later
        // refreshes then stop at their null checks, so no QR is drawn.
        if (currentUser == null) {
            Log.w(TAG, "not login");
            return;
        }

        // 本地读取钥匙相关信息，需要 MAC 地址
        if (keyType == 0) {
            if (keyBean == null) {
                Log.w(TAG, "personal key is null");
                return;
            }
            // Only personal keys need the local record; the house flow skips it.
            mKey = KeyDatabase.getInstance(getActivity()).findById(keyBean.mac);
        }

        familyMemberLayout = (ViewGroup) view.findViewById(R.id.ll_family_member);

        // An empty nickname falls back to the init_name string for the family list display.
        nickName = UserSession.getCurrentUser(getActivity()).getNickName();
        nickName = TextUtils.isEmpty(nickName) ? getString(R.string.init_name) : nickName;

        subscribeEvent(KeyShareToFamilyFragment.KeyFamilyListEvent.class,
                event -> onFamilyListLoaded(event));
    }

    void onFamilyListLoaded(KeyShareToFamilyFragment.KeyFamilyListEvent event) {

        showFamilyMembers(familyMemberLayout, event.familyMembers, nickName);

    }

    private void refreshQrCode() {

        if (keyType == 0) {
            requestPersonalQr();
        } else {
            requestHouseQr();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The first refresh is posted on the image view after 50 ms instead of running at once;
        // the bitmap is later sized from ivQr's width and height.
        ivQr.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any pending refresh is cleared first so repeated resumes don't stack timers.
                handler.removeMessages(0);

                refreshQrCode();

                // realign the next refresh to the next two-minute boundary
                handler.sendEmptyMessageDelayed(0, 120000L - System.currentTimeMillis() % 120000L);
            }
        }, 50);
    }

    /**
     * Returns silently when the local record or the key is missing.
     */
    private void requestPersonalQr() {
        if (mKey == null || keyBean == null)
            return;

        String data = Utils.buildEncryptedPayload(getActivity(),keyBean.mac);

        subscribe(ServiceManager.getInstance().getDeviceService()
                        .getKeyShareToken(keyBean.type + "", keyBean.name, keyBean.mac, data, keyBean.id),
                token -> onPersonalQrToken(token));

    }

    /**
     * Builds UFP (left empty), UFNN, KN with the key name, KM with the MAC, and the constants KV=0
     * and KT=1, followed by Data with the transformed token. Any exception is only printed, which
     * leaves the previous QR on screen.
     */
    final void onPersonalQrToken(String token) {
        try {
            String divider = "&";
            String source = "UFP=";
            source += divider;

            // user
            String userName = "UFNN=" + getNickName() + divider;

            // key
            String keyName = "KN=" + keyBean.name + divider;
            String keyMac = "KM=" + keyBean.mac + divider;
            String keyExipred = "KV=0" + divider;
            String keyType = "KT=1" + divider;

            // token
            String token2 = "Data=" + encryptPersonalToken(token);

            source = source + userName + keyName + keyMac + keyExipred + keyType + token2;

            // Base64.DEFAULT wraps lines and ends with a newline; appendQueryParameter
            // percent-encodes them inside param.
            String result = Base64.encodeToString(source.getBytes("UTF-8"), Base64.DEFAULT);
            Uri uri = LinkUtils.iotUri("/mp/perpetual")
                    .buildUpon()
                    .appendQueryParameter("Action", "QRShare")
                    .appendQueryParameter("param", result)
                    .build();

            Log.i(TAG, "uri:" + uri.getPath());
            executeAsync(() -> createPersonalQrBitmap(uri),
                    bitmap -> showPersonalQrBitmap(bitmap), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null once the fragment has no activity; otherwise the QR is drawn at the image
     * view's current size.
     */
    final Bitmap createPersonalQrBitmap(Uri uri) throws WriterException {
        if (getActivity() == null)
            return null;

        return QrCodeUtils.createQrCode(uri.toString(), ivQr.getWidth(), ivQr.getHeight());
    }

    /**
     * Hides the image, then sets the new bitmap and shows it again 200 ms later.
     */
    final void showPersonalQrBitmap(final Bitmap bitmap) {
        ivQr.setVisibility(View.GONE);
        ivQr.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivQr.setImageBitmap(bitmap);
                ivQr.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    /**
     * Tries the nickname first, then the phone, and returns an empty string when both are empty.
     * Unlike the nickName field, it never falls back to init_name.
     */
    private String getNickName() {
        String nickName = "";

        if (!TextUtils.isEmpty(currentUser.getNickName())) {
            nickName = currentUser.getNickName();
        } else if (!TextUtils.isEmpty(currentUser.getPhone())) {
            nickName = currentUser.getPhone();
        }

        return nickName;
    }


    /**
     * Needs the village, house and user; without any of them nothing is requested.
     */
    private void requestHouseQr() {
        if (village == null || house == null || currentUser == null)
            return;

        subscribe(ServiceManager.getInstance().getDeviceService()
                        .getHouseShareToken("0",
                                village.id,
                                house.buildingId,
                                house.floorId,
                                house.id,
                                currentUser.getPhone(),
                                String.valueOf(village.type)
                        ),
                token -> onHouseQrToken(token));
    }

    final void onHouseQrToken(String token) {
        try {
            // HouseAuthType "0" yields KV=0, as in the personal payload; otherwise KV carries
            // CheckOutTime as a raw seconds number.
            String keyExpireTime = "0".equals(house.HouseAuthType) ? "0" : house.CheckOutTime + "";

            String divider = "&";
            // Unlike the personal payload, UFP carries the avatar here. The field order is UFP,
            // UFNN, PN, TA, KV, KT=0 and Data.
            String source = "UFP=" + currentUser.getAvatar() + divider;

            // user
            String userName = "UFNN=" + getNickName() + divider;

            String village = "PN=" + villageName + divider;

            String keyNames = "TA=" + this.keyNames + divider;
            String keyExpired = "KV=" + keyExpireTime + divider;
            String keyType = "KT=0" + divider;
            String token2 = "Data=" + encryptHouseToken(token);
            source = source + userName + village + keyNames + keyExpired + keyType + token2;

            String result = Base64.encodeToString(source.getBytes("UTF-8"), Base64.DEFAULT);
            Uri uri = LinkUtils.iotUri("/mp/perpetual")
                    .buildUpon()
                    .appendQueryParameter("Action", "QRShare")
                    .appendQueryParameter("param", result)
                    .build();

            Log.i(TAG, "uri:" + uri.getPath());
            executeAsync(() -> createHouseQrBitmap(uri),
                    bitmap -> showHouseQrBitmap(bitmap), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final Bitmap createHouseQrBitmap(Uri uri) throws WriterException {
        if (getActivity() == null)
            return null;

        return QrCodeUtils.createQrCode(uri.toString(), ivQr.getWidth(), ivQr.getHeight());
    }

    final void showHouseQrBitmap(final Bitmap bitmap) {
        ivQr.setVisibility(View.GONE);
        ivQr.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivQr.setImageBitmap(bitmap);
                ivQr.setVisibility(View.VISIBLE);
            }
        }, 200);
    }


    /**
     * Prefixes Token= before encryptHex; encryptHouseToken produces the same output for the same
     * token.
     */
    private String encryptPersonalToken(String token) {
        String orign = "Token=" + token;

        return Utils.encryptHex(orign);
    }

    private String encryptHouseToken(String token) {
        String orign = "Token=" + token;

        return Utils.encryptHex(orign);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The next message is queued before the refresh, so the two-minute cycle continues even when
     * the refresh returns early.
     */
    @Override
    public void handleMessage(Message msg) {
        handler.sendEmptyMessageDelayed(0, 120000L);

        refreshQrCode();
    }

    /**
     * Removes the pending refresh so the handler stops calling back into this fragment.
     */
    @Override
    public void onDestroy() {
        handler.removeMessages(0);
        super.onDestroy();
    }

}
