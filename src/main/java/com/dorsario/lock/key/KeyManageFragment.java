/*
 * Shows the user's stored lock keys in two sections: personal keys, and public keys grouped by
 * village, house and gate group. An empty view replaces both when the database holds no keys. On
 * view creation it subscribes to three result events, and every handler reruns refreshKeyCount,
 * which checks for keys off the calling path and then loads each section on its own. Row clicks
 * record the tapped key, house or village in fields, which the dialog callbacks and
 * onActivityResult read later. Renames, visibility changes, deletes and resets write to the local
 * stores and then post an event that these subscriptions listen for.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.util.NetworkUtils;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.fragments.SingleEditorFragment;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.key.fingerprint.IdentityVerifyFragment;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.key.results.CodeResult;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.key.results.ProgressResult;
import com.dorsario.lock.key.results.VillageListResult;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.key.utils.KeysNameEditorFragment;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.JsonBridge;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.pass.domain.KeyPageStateEvent;
import com.dorsario.lock.pass.domain.WraperKey;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 钥匙管理
 */
public class KeyManageFragment extends BaseFragment
        implements View.OnClickListener, KeyOptionDialog.OptionSelectedListener,
        ShareToDialog.ShareTypeListener {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them from
     * their arguments.
     */
    public KeyManageFragment() {

    }

    /**
     * Puts key_kind 0 and key_kind_need_login false into the arguments and starts the title-bar
     * host activity, which shows this fragment under the key list title.
     */
    public static void startKeyList(Context context, int keyKind) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_kind", 0);
        bundle.putBoolean("key_kind_need_login", false);
        String title = context.getString(R.string.key_list_title);
        Intent intent = TitleBarFragmentActivity.createIntent(context, title, bundle,
                KeyManageFragment.class);
        context.startActivity(intent);
    }

    /**
     * Builds the same arguments, title and host intent as startKeyList.
     */
    public static void openKeyList(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_kind", 0);
        bundle.putBoolean("key_kind_need_login", false);
        String title = context.getString(R.string.key_list_title);
        Intent intent = TitleBarFragmentActivity.createIntent(context, title, bundle,
                KeyManageFragment.class);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_key_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        mInflater = LayoutInflater.from(getContext());
        // Announces that the key page is showing; onDestroyView posts the matching false event.
        EventBusHelper.getInstance().post(new KeyPageStateEvent(true));

        // These two events are posted before this fragment subscribes to CodeResult below.
        EventBusHelper.getInstance().post(new ProgressResult());
        EventBusHelper.getInstance().post(new CodeResult());
        // Read once per view creation; addGateGroup and addPublicKeyDetails use it to colour the
        // NFC badge.
        supportsNfc = AppPreferences.isSupportNfc(getContext());

        // All three handlers end in refreshKeyCount, so any of these events rebuilds both
        // sections.
        subscribeEvent(KeyErrorResult.class, this::onKeyLocalRefresh);
        subscribeEvent(VillageListResult.class, this::onAnnouncementRefresh);
        subscribeEvent(CodeResult.class, this::onKeyVillageRefresh);


        personalBlock = (ViewGroup) view.findViewById(R.id.ll_person_block);
        publicBlock = (ViewGroup) view.findViewById(R.id.ll_public_block);
        personalKeyListContainer = (ViewGroup) view.findViewById(R.id.ll_person_key_list);
        publicKeyListContainer = (ViewGroup) view.findViewById(R.id.ll_public_key_list);

        // All five entry rows go through onClick, which switches on the view id.
        view.findViewById(R.id.ll_apply_key).setOnClickListener(this);
        view.findViewById(R.id.ll_sync_key).setOnClickListener(this);
        view.findViewById(R.id.ll_apply_record).setOnClickListener(this);
        view.findViewById(R.id.ll_share_record).setOnClickListener(this);
        view.findViewById(R.id.ll_overdue_key).setOnClickListener(this);

        mEmptyView = rootView.findViewById(R.id.ll_empty_view);
        TextView tvHint = (TextView) mEmptyView.findViewById(R.id.tv_hint);
        tvHint.setText(getString(R.string.key_empty_hint));
        // Three of the empty view's buttons are hidden. The repaired button is relabelled "apply
        // now" and, like the upload button, is handled in onClick.
        mEmptyView.findViewById(R.id.key_list_btn_add).setVisibility(View.GONE);
        mEmptyView.findViewById(R.id.key_list_btn_qrcode).setVisibility(View.GONE);
        mEmptyView.findViewById(R.id.key_list_btn_apply).setVisibility(View.GONE);
        ((Button) mEmptyView.findViewById(R.id.key_list_btn_repired)).setText(getString(R.string.apply_now));
        mEmptyView.findViewById(R.id.key_list_btn_repired).setOnClickListener(this);
        mEmptyView.findViewById(R.id.key_list_btn_upload).setOnClickListener(this);

        // Performs the first load; later loads come only from the subscribed events.
        refreshKeyCount();
    }

    void onKeyLocalRefresh(KeyErrorResult event) {
        // A result that carries an error does not trigger a reload.
        if (event.error == null) {
            Log.i("KeyManageFragment", "getKeyCount by KeyLocalRefreshEvent");
            refreshKeyCount();
        }
    }

    void onAnnouncementRefresh(VillageListResult result) {
        Log.i("KeyManageFragment", "getKeyCount by AnnouncementRefreshEvent");
        refreshKeyCount();
    }

    void onKeyVillageRefresh(CodeResult event) {
        Log.i("KeyManageFragment", "getKeyCount by KeyVillageRefreshEvent");
        refreshKeyCount();
    }

    /**
     * Used only as a presence check: onKeysLoaded looks at the list's size, not its contents.
     */
    static ArrayList loadAllKeys() {
        return LockKeyDatabase.getInstance().getAllKeys();
    }

    private void refreshKeyCount() {
        // RequestHelper wraps the query, and subscribe hands the list to onKeysLoaded. A failure
        // is only logged, so the views keep whatever they showed before.
        subscribe(RequestHelper.create(KeyManageFragment::loadAllKeys),
                this::onKeysLoaded,
                throwable -> Log.w("KeyManageFragment", throwable)
        );
    }

    /**
     * With at least one key, it shows the main scroll view and starts two independent loads, so
     * the personal and public sections can fill in either order. A null or empty list shows the
     * empty view and leaves both sections as they were.
     */
    final void onKeysLoaded(ArrayList list) {
        if (list != null && list.size() > 0) {
            hideEmptyView();
            loadPersonalKeys();
            loadPublicKeys();
        } else {
            showEmptyView();
        }
    }

    /**
     * The empty view and the main scroll view are toggled together, so exactly one of them is
     * visible.
     */
    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.sv_main_view).setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
        rootView.findViewById(R.id.sv_main_view).setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the personal section from scratch. Clearing old rows first keeps repeated refreshes
     * from stacking duplicates. A null or empty list hides the whole block.
     */
    private void updatePersonalKeyList(final ArrayList<KeyBean> keys) {
        Log.i("KeyManageFragment", "updatePersonalKeyList");
        personalKeyListContainer.removeAllViews();
        if (keys == null || keys.size() == 0) {
            personalBlock.setVisibility(View.GONE);
            return;
        }
        personalBlock.setVisibility(View.VISIBLE);

        for (final KeyBean key : keys) {
            // Each key gets its own row view, added to the container at the end of the loop.
            ViewGroup container = (ViewGroup) mInflater.inflate(R.layout.layout_person_key_item, null);
            TextView name = (TextView) container.findViewById(R.id.tv_key_name);
            name.setText(key.name);

            ImageView imgKey = (ImageView) container.findViewById(R.id.iv_key_icon);
            imgKey.setImageResource(KeyShortcutHelper.getKeyTypeIcon(key.type));

            // The device lookup runs separately for each row. Name and icon appear at once; the
            // share button and the battery or expiry line are set when the lookup returns. If the
            // lookup fails, the row keeps its layout defaults.
            subscribe(RequestHelper.create(() -> getKeyDevice(key)),
                    device -> bindKeyItemStatus(container, key, device),
                    throwable -> Log.w("KeyManageFragment", throwable)
            );

            container.findViewById(R.id.tv_key_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // shareType 0 marks a personal-key share. The house and village handed to the
                    // dialog are whatever the last public-house share click left, and may still be
                    // null.
                    shareType = 0;
                    selectedKey = key;
                    ShareToDialog shareToDialog = new ShareToDialog(getActivity(), KeyManageFragment.this, shareType, selectedHouse, selectedVillage);
                    shareToDialog.show();
                }
            });
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedKey = key;
                    // Mode 1 tells onOptionSelected that this is a personal key, which selects the
                    // 10-character rename editor.
                    new KeyOptionDialog(getActivity(),
                            1, KeyManageFragment.this,
                            key, false).show();
                }
            });
            personalKeyListContainer.addView(container);
        }
    }

    final PairLockResponse getKeyDevice(KeyBean key) {
        PairLockResponse device = null;
        // Only keys flagged isTerminusKey have a paired-lock record. Every other key returns null,
        // and bindKeyItemStatus then shows the expiry time instead of the battery.
        if (key.isTerminusKey) {
            device = findTerminusDevice(key);
        }
        return device;
    }

    void bindKeyItemStatus(ViewGroup container, KeyBean key, PairLockResponse device) {
        // When the device is null, the share button is hidden, because canShareKey first requires
        // a device.
        final boolean shareable = canShareKey(key, device);
        container.findViewById(R.id.tv_key_share).setVisibility(shareable ? View.VISIBLE : View.GONE);
        // A known device shows its battery level; without one, the row shows the key's end time.
        // The two lines are never visible together.
        if (device != null) {
            container.findViewById(R.id.ll_battery).setVisibility(View.VISIBLE);
            container.findViewById(R.id.tv_expire_time).setVisibility(View.GONE);
            setBatteryIcon((ImageView) container.findViewById(R.id.iv_battery),
                    (TextView) container.findViewById(R.id.tv_battery), device);
        } else {
            container.findViewById(R.id.ll_battery).setVisibility(View.GONE);
            container.findViewById(R.id.tv_expire_time).setVisibility(View.VISIBLE);
            setKeyEndTime((TextView) container.findViewById(R.id.tv_expire_time), key);
        }
    }

    @Override
    public void onDestroyView() {
        // Posted before super so the page-hidden event pairs with the page-shown event from
        // onViewCreated.
        EventBusHelper.getInstance().post(new KeyPageStateEvent(false));
        super.onDestroyView();
    }

    /**
     * Inflates one summary card for each house of each village. It groups the house's keys by
     * groupId and renders each group either as gate cards or as detail rows, depending on its
     * first key.
     */
    private void updatePublicKeyList(ArrayList<VillageBean> villages) {
        Log.i("KeyManageFragment", "updatePublicKeyList");
        publicKeyListContainer.removeAllViews();
        if (villages == null || villages.size() == 0) {
            publicBlock.setVisibility(View.GONE);
            return;
        }
        publicBlock.setVisibility(View.VISIBLE);
        for (VillageBean village : villages) {
            final List<HouseBean> houses = village.getItems();
            // True only when the village id equals this fixed id string. The flag is forwarded to
            // KeyOptionDialog for every key in that village.
            final boolean specialVillage = "8d3f0ec1db144d03a6b171c5d93313f6".equals(village.id);
            for (final HouseBean house : houses) {
                ViewGroup container = (ViewGroup) mInflater.inflate(R.layout.layout_public_key_summary_item, null);
                bindHouseItem(village, house, container);
                // HashMap iteration order is unspecified, so groups can appear in any order on the
                // card.
                HashMap<Integer, List<KeyBean>> keyGroupMap = groupKeysById(house.keyBeanList);
                Set<Integer> keySet = keyGroupMap.keySet();
                for (int groupId : keySet) {
                    List<KeyBean> gateBeans = keyGroupMap.get(groupId);
                    if (gateBeans == null || gateBeans.size() == 0) {
                        continue;
                    }
                    KeyBean firstKey = gateBeans.get(0);
                    // The kind of a group is decided by its first key alone, so the whole group is
                    // rendered as gates or as detail rows.
                    if (firstKey.isGate()) {
                        Log.i("KeyManageFragment", "groupId:" + groupId + ", count=" + gateBeans.size());
                        // A positive groupId gives one card for the whole group. A groupId of 0 or
                        // below gives a separate single-gate card for each key. For example,
                        // groupId 0 with 3 gates produces 3 cards, each labelled with the
                        // not_have_group string.
                        if (groupId > 0) {
                            addGateGroup(gateBeans, container, specialVillage);
                        } else {
                            for (int i = 0; i < gateBeans.size(); i++) {
                                List<KeyBean> beanList = new ArrayList<>();
                                beanList.add(gateBeans.get(i));
                                addGateGroup(beanList, container, specialVillage);
                            }
                        }
                    } else {
                        addPublicKeyDetails(gateBeans, container, specialVillage);
                    }
                }
                publicKeyListContainer.addView(container);
            }
        }
    }

    /**
     * Buckets keys by groupId and keeps list order inside each bucket. For example, groupIds [2,
     * 0, 2] give {2: [k0, k2], 0: [k1]}. Putting back the same list object is harmless. An empty
     * list gives an empty map; a null list throws on size().
     */
    private HashMap<Integer, List<KeyBean>> groupKeysById(List<KeyBean> keyBeanList) {
        HashMap<Integer, List<KeyBean>> keyGroupMap = new HashMap<>();
        for (int i = 0; i < keyBeanList.size(); i++) {
            KeyBean key = keyBeanList.get(i);
            List<KeyBean> beans = keyGroupMap.get(key.groupId);
            if (beans == null) {
                beans = new ArrayList<>();
            }
            beans.add(key);
            keyGroupMap.put(key.groupId, beans);
        }
        return keyGroupMap;
    }

    private void bindHouseItem(final VillageBean village, final HouseBean house, ViewGroup container) {
        TextView tvVillage = (TextView) container.findViewById(R.id.tv_village_name);
        tvVillage.setText(village.name);
        TextView tvHouse = (TextView) container.findViewById(R.id.tv_house_name);
        tvHouse.setText(house.address);
        TextView expireView = (TextView) container.findViewById(R.id.tv_key_expire_time);
        setHouseExpireTime(house, expireView);
        // The share button is shown if any key is shareable or the user is the house admin.
        // Otherwise it keeps the visibility set in the layout, while the click listener below is
        // attached either way.
        if (hasShareableKey(house) || house.isAdmin) {
            container.findViewById(R.id.tv_key_share).setVisibility(View.VISIBLE);
        }

        TextView tvShare = (TextView) container.findViewById(R.id.tv_key_share);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareType 1 marks a house share. selectedKey is left untouched, and
                // onShareTypeSelected uses the house and village instead.
                shareType = 1;
                selectedHouse = house;
                selectedVillage = village;
                ShareToDialog shareToDialog = new ShareToDialog(getActivity(), KeyManageFragment.this, shareType, selectedHouse, selectedVillage);
                shareToDialog.show();
            }
        });
    }

    /**
     * Adds one group card holding a tile for each key. A null or empty list adds nothing.
     */
    private void addGateGroup(List<KeyBean> gateKeyBeanList, ViewGroup container, final boolean specialVillage) {
        if (gateKeyBeanList == null || gateKeyBeanList.size() == 0) {
            return;
        }

        View groupContainer = mInflater.inflate(R.layout.layout_key_gate_item, null);
        TextView tvGroupName = (TextView) groupContainer.findViewById(R.id.card_item_group_name);
        KeyBean firstKey = gateKeyBeanList.get(0);
        // Only positive group ids carry a meaningful groupName; otherwise the generic no-group
        // string is shown.
        if (firstKey.groupId > 0) {
            tvGroupName.setText(firstKey.groupName);
        } else {
            tvGroupName.setText(getResources().getText(R.string.not_have_group));
        }

        ViewGroup gates = (ViewGroup) groupContainer.findViewById(R.id.ll_gates);
        for (int i = 0; i < gateKeyBeanList.size(); i++) {
            final KeyBean gate = gateKeyBeanList.get(i);
            View gateContainer = mInflater.inflate(R.layout.layout_key_gate_item_one, null);
            ViewGroup gateRelate = (ViewGroup) gateContainer.findViewById(R.id.view_gate);
            TextView tvFlash = (TextView) gateContainer.findViewById(R.id.tv_key_flash);
            TextView tvQr = (TextView) gateContainer.findViewById(R.id.tv_key_qr);
            ImageView imgBackground = (ImageView) gateContainer.findViewById(R.id.iv_gate_bg);
            TextView tvName = (TextView) gateContainer.findViewById(R.id.tv_gate_name);
            TextView tvHide = (TextView) gateContainer.findViewById(R.id.tv_gate_hide);

            // The first tile gets its own background and zero left margin, so the row starts flush
            // while later tiles keep the layout's margin. The cast assumes the tile's parent in
            // the layout is a LinearLayout.
            if (i == 0) {
                imgBackground.setImageResource(R.drawable.key_gate_item);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gateRelate.getLayoutParams();
                layoutParams.leftMargin = 0;
                gateRelate.setLayoutParams(layoutParams);
            }

            // The NFC badge appears only for gates that support NFC opening. Its colours depend on
            // whether this phone supports NFC, as cached in supportsNfc.
            if (gate.isSupportNfcOpen()) {
                tvFlash.setVisibility(View.VISIBLE);
                if (supportsNfc) {
                    tvFlash.setBackgroundResource(R.drawable.bg_key_support_qr);
                    tvFlash.setTextColor(getResources().getColor(R.color.tab_color));
                } else {
                    tvFlash.setBackgroundResource(R.drawable.bg_key_support_flash_device_unsupported);
                    tvFlash.setTextColor(getResources().getColor(R.color.footer_divider_color));
                }
            } else {
                tvFlash.setVisibility(View.GONE);
            }

            tvQr.setVisibility(gate.isSupportQrcode() ? View.VISIBLE : View.GONE);
            tvName.setText(KeyShortcutHelper.getStoredName(getContext(), gate));
            // The hidden marker is shown when the key's isShow flag is false.
            tvHide.setVisibility(gate.isShow ? View.GONE : View.VISIBLE);

            gateRelate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedKey = gate;
                    // Mode 0 marks a public key, so a rename from this dialog goes to the
                    // 50-character editor.
                    KeyOptionDialog dialog = new KeyOptionDialog(getActivity(), 0, KeyManageFragment.this, selectedKey, specialVillage);
                    dialog.show();
                }
            });
            gates.addView(gateContainer);
        }
        container.addView(groupContainer);
    }

    /**
     * Adds one row per non-gate key straight into the house card.
     */
    private void addPublicKeyDetails(List<KeyBean> gateKeyBeanList, ViewGroup container, final boolean specialVillage) {
        for (int i = 0; i < gateKeyBeanList.size(); i++) {
            final KeyBean key = gateKeyBeanList.get(i);
            View keyItem = mInflater.inflate(R.layout.layout_public_key_detail_item, null);
            ImageView iconView = (ImageView) keyItem.findViewById(R.id.iv_key_icon);
            iconView.setImageResource(KeyShortcutHelper.getKeyTypeIcon(key.type));
            TextView tvKeyName = (TextView) keyItem.findViewById(R.id.tv_key_name);
            tvKeyName.setText(KeyShortcutHelper.getStoredName(getContext(), key));

            TextView tvFlash = (TextView) keyItem.findViewById(R.id.tv_key_flash);
            if (key.isSupportNfcOpen()) {
                tvFlash.setVisibility(View.VISIBLE);
                if (supportsNfc) {
                    tvFlash.setBackgroundResource(R.drawable.bg_key_support_qr);
                    tvFlash.setTextColor(getResources().getColor(R.color.tab_color));
                } else {
                    tvFlash.setBackgroundResource(R.drawable.bg_key_support_flash_device_unsupported);
                    tvFlash.setTextColor(getResources().getColor(R.color.footer_divider_color));
                }
            } else {
                tvFlash.setVisibility(View.GONE);
            }
            keyItem.findViewById(R.id.tv_key_qr).setVisibility(key.isSupportQrcode() ? View.VISIBLE : View.GONE);
            keyItem.findViewById(R.id.iv_hide).setVisibility(key.isShow ? View.GONE : View.VISIBLE);
            // Only the last row drops its separator. With 3 keys, rows 0 and 1 keep theirs.
            if (i == gateKeyBeanList.size() - 1) {
                keyItem.findViewById(R.id.view_separator).setVisibility(View.GONE);
            }
            keyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedKey = key;
                    // Mode 0 marks a public key, as for gate tiles.
                    KeyOptionDialog dialog = new KeyOptionDialog(getActivity(), 0, KeyManageFragment.this, key, specialVillage);
                    dialog.show();
                }
            });
            container.addView(keyItem);
        }

    }

    /**
     * Returns true as soon as one key in the house is shareable. A null house, or a null or empty
     * key list, returns false.
     */
    private boolean hasShareableKey(HouseBean house) {
        if (house != null) {
            final ArrayList<KeyBean> keys = house.keyBeanList;
            if (keys == null || keys.isEmpty()) {
                return false;
            }

            for (KeyBean key : house.keyBeanList) {
                if (key.isShareable) {
                    return true;
                }
            }
        }

        return false;
    }

    private PairLockResponse findTerminusDevice(KeyBean key) {
        if (key == null) {
            return null;
        }

        Context context = getContext();
        // Paired-lock records are keyed by the key's mac, not by its id.
        return KeyDatabase.getInstance(context).findById(key.mac);
    }

    /**
     * All three must hold: a device exists, the key type is 0 or 10, and the device allows
     * sharing. The && short-circuit means isShareEnabled is never called on a null device.
     */
    private boolean canShareKey(KeyBean key, PairLockResponse device) {
        boolean result = (device != null);
        result = result && (key.type == 0 || 10 == key.type);
        result = result && (device.isShareEnabled());
        return result;
    }

    private void setKeyEndTime(TextView expireView, KeyBean key) {
        // An endTime of zero or less is shown with a fixed permanent suffix. Otherwise endTime is
        // in seconds and is multiplied by 1000 to get milliseconds. For example, 1700000000
        // becomes 1700000000000 before formatting.
        if (key.endTime <= 0) {
            expireView.setText(getString(R.string.receive_menu_key_end_time)
                    + ": 永久");
        } else {
            String checkOutTime = TimeUtils.formatDate(key.endTime * 1000L);
            expireView.setText(getString(R.string.receive_menu_key_end_time)
                    + ": " + checkOutTime);
        }
    }

    /**
     * 根据电池电量设置背景
     */
    private void setBatteryIcon(ImageView imgBattery, TextView tvBattery, PairLockResponse device) {
        if (device == null) {
            return;
        }
        // Levels 1, 3, 5 and 9 select the high, middle, low and very-low icons. Any other value
        // falls through to the middle icon, the same as 3.
        int batteryStatus = device.getBatteryLevel();
        switch (batteryStatus) {
            case 1:
                imgBattery.setBackgroundResource(R.drawable.ic_battery_high_mini);
                tvBattery.setText(getResources().getString(R.string.battery_high));
                break;
            case 5:
                imgBattery.setBackgroundResource(R.drawable.ic_battery_low_mini);
                tvBattery.setText(getResources().getString(R.string.battery_low));
                break;
            case 3:
                imgBattery.setBackgroundResource(R.drawable.ic_battery_middle_mini);
                tvBattery.setText(getResources().getString(R.string.battery_medium));
                break;
            case 9:
                imgBattery.setBackgroundResource(R.drawable.ic_battery_very_low_mini);
                tvBattery.setText(getResources().getString(R.string.battery_none));
                break;
            default:
                imgBattery.setBackgroundResource(R.drawable.ic_battery_middle_mini);
                tvBattery.setText(getResources().getString(R.string.battery_medium));
                break;
        }
    }

    private void setHouseExpireTime(HouseBean house, TextView expireView) {
        // Expects the house to have at least one key, since get(0) reads the first one for the
        // open-count limit.
        final KeyBean key = house.keyBeanList.get(0);
        // Auth type "0" shows "forever". Otherwise a positive CheckOutTime, or a non-positive
        // IsLimitOpen, shows the checkout date. The remaining case shows the number of opens left:
        // CheckOutTime 0 with IsLimitOpen 5 shows 5.
        if ("0".equals(house.HouseAuthType)) {
            expireView.setText(getString(R.string.receive_menu_key_end_time) + "：" + getString(R.string.share_record_tab_forever));
        } else {
            if (house.CheckOutTime > 0 || key.IsLimitOpen <= 0) {
                String checkOutTime = TimeUtils.formatDate(house.CheckOutTime * 1000L);
                expireView.setText(getString(R.string.receive_menu_key_end_time) + ": " + checkOutTime + "截止");
            } else {
                expireView.setText(getString(R.string.receive_menu_key_times) + "：" + key.IsLimitOpen + "次");
            }
        }
    }

    private void loadPersonalKeys() {
        // Runs the query through RequestHelper and rebuilds the personal section from the result.
        // Errors are only logged.
        subscribe(RequestHelper.create(this::getPersonalKeys),
                this::onPersonalKeysLoaded,
                throwable -> Log.w("KeyManageFragment", throwable)
        );
    }

    final ArrayList getPersonalKeys() {
        // Delegates to the protected queryPersonalKeys, which a subclass can override to change
        // which keys count as personal.
        return queryPersonalKeys();
    }

    final void onPersonalKeysLoaded(ArrayList list) {
        updatePersonalKeyList(list);
    }

    private void loadPublicKeys() {
        // Same pattern as loadPersonalKeys, but for villages and the public section.
        subscribe(RequestHelper.create(this::loadVillages),
                this::onPublicKeysLoaded,
                throwable -> Log.w("KeyManageFragment", throwable)
        );
    }

    final ArrayList loadVillages() {
        // Also caches the list in the villages field.
        villages = LockKeyDatabase.getInstance().findVillages(false);
        return villages;
    }

    final void onPublicKeysLoaded(ArrayList list) {
        updatePublicKeyList(list);
    }

    protected ArrayList<KeyBean> queryPersonalKeys() {
        LockKeyDatabase keyDatabase = LockKeyDatabase.getInstance();
        // The personal section shows only what findNormalKeys returns.
        ArrayList<KeyBean> keyBeans = keyDatabase.findNormalKeys();
        return keyBeans;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 comes from the personal-key rename and 102 from the public-key name
        // editor, both started in onOptionSelected.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_RENAME_KEY_SHORT) {
            String text = data.getStringExtra("extra.content");
            // The text is cut to 10 characters, matching the length limit given to the editor. A
            // 12-character result keeps its first 10.
            if (text.length() > 10) {
                text = text.substring(0, 10);
            }
            if (!TextUtils.isEmpty(text)) {
                // Updates the in-memory key, the paired-lock store by mac (terminus keys only) and
                // the key store by id. It then posts KeyErrorResult so the list reloads.
                selectedKey.name = text;
                if (selectedKey.isTerminusKey) {
                    KeyDatabase.getInstance(getContext()).updateKeyName(selectedKey.mac, text);
                }
                LockKeyDatabase.getInstance().renameKey(selectedKey.id, text);
                EventBusHelper.getInstance().post(new KeyErrorResult());
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_KEY_NAME) {
            Analytics.onEvent(getContext(), "View_Key_Details", "修改公共钥匙名称");
            // Public-key names are kept as JSON in preferences under the key id. An existing entry
            // is parsed, its name is replaced when the ids match, and it is written back. With no
            // entry, the returned bean is stored whole. CodeResult then triggers a reload.
            KeyBean keyBean = data.getParcelableExtra("extra.keybean");
            if (keyBean != null && !TextUtils.isEmpty(keyBean.id)) {
                String keyValue = AppPreferences.getStoredValue(getContext(), keyBean.id);
                KeyBean usedKey = null;
                if (!TextUtils.isEmpty(keyValue)) {
                    if (!TextUtils.isEmpty(keyValue)) {
                        Type type = new TypeToken<KeyBean>() {
                        }.getType();
                        usedKey = (KeyBean) JsonBridge.getInstance().fromJson(keyValue, type);
                    }
                    if (usedKey.id.equals(keyBean.id)) {
                        usedKey.name = keyBean.name;
                    }
                    keyValue = JsonBridge.getInstance().toJson(usedKey);
                    AppPreferences.setStoredValue(getContext(), usedKey.id, keyValue);
                } else {
                    keyValue = JsonBridge.getInstance().toJson(keyBean);
                    AppPreferences.setStoredValue(getContext(), keyBean.id, keyValue);
                }
                EventBusHelper.getInstance().post(new CodeResult());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The empty view's buttons share destinations with the section entries: repaired opens the
        // nearby page and upload opens sync.
        switch (v.getId()) {
            case R.id.ll_apply_key://申请钥匙
            case R.id.key_list_btn_repired:
                KeyNearbyFragment.startNearbyPage(getContext());
                break;
            case R.id.ll_sync_key://同步钥匙
            case R.id.key_list_btn_upload:
                KeySynchronizedFragment.startUpload(getContext());
                break;
            case R.id.ll_apply_record://钥匙申请记录
                KeyApplyRecordFragment.launch(getContext());
                break;
            case R.id.ll_share_record://转增记录
                KeyShareRecordProjectListFragment.start(getContext());
                break;
            case R.id.ll_overdue_key://钥匙过期
                KeyExpiredFragment.start(getContext());
                break;
            default:
                break;
        }
    }

    @Override
    public void onOptionSelected(int mode, int option) {

        // Options 0 and 1 both open the door. The dialog mode matters only for option 3.
        switch (option) {
            case 0://直接开门
                openDoor();
                break;
            case 1:
                openDoor();
                break;
            case 2://隐藏钥匙
                // Flips the current visibility, so the same option both hides and shows a key.
                changeKeyShow(selectedKey, !selectedKey.isShow);
                break;
            case 3://修改编码名
                // Mode 1 (personal rows) opens the 10-character editor with request code 101. Any
                // other mode opens the 50-character key name editor with code 102.
                if (mode == 1) {
                    SingleEditorFragment.startForResultWithLength(getString(R.string.key_menu_name), 10, selectedKey.name, this, REQUEST_RENAME_KEY_SHORT);
                } else {
                    KeysNameEditorFragment.launch("编辑钥匙名称", 50, selectedKey, this, REQUEST_EDIT_KEY_NAME);
                }
                break;
            case 4://设置开锁密码
                KeyUpdatePairPasswordFragment.start(getContext(), selectedKey);
                break;
            case 5://重置钥匙
                showResetKeyDialog();
                break;
            case 6://删除钥匙
                showDeleteKeyDialog();
                break;
            case 7://卡管理
                // Both identity options pass the key's mac; the last argument is 2 for card
                // management and 1 for fingerprints.
                IdentityVerifyFragment.start(getContext(), selectedKey.mac, 2);
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Mykey", "制卡管理");
                break;
            case 8://指纹管理
                IdentityVerifyFragment.start(getContext(), selectedKey.mac, 1);
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Mykey", "指纹管理");
                break;
            case 9://钥匙申请管理
                KeyDeviceApplyManageFragment.launch(getContext(), selectedKey);
                break;
            case 10://门锁管理
                KeyDeviceManageFragment.start(getContext(), selectedKey);
                break;
            default:
                break;
        }
    }

    @Override
    public void onShareTypeSelected(int type) {

        switch (type) {
            // Family sharing runs for personal keys, or for house shares only when the user is
            // admin and the house auth type is "0". In every other case nothing happens.
            case 0:
                if (shareType == 0 || (shareType == 1 && selectedHouse.isAdmin && "0".equals(selectedHouse.HouseAuthType))) {
                    KeyShareToFamilyFragment.start(getContext(), shareType, selectedKey, selectedVillage, selectedHouse);
                }

                break;
            case 1:
                // Visitor sharing passes the key for personal shares and the village and house for
                // house shares.
                if (shareType == 0) {
                    KeyShareToVistorFragment.startWithKey(getContext(), selectedKey);
                } else {
                    KeyShareToVistorFragment.startWithVillage(getContext(), selectedVillage, selectedHouse);
                }
                break;
        }
    }

    private void changeKeyShow(final KeyBean key, boolean isShow) {
        // Without a network, no request is sent. A toast is posted on the root view after 100 ms
        // and the key keeps its state.
        if (NetworkUtils.isNetworkAvailable(getActivity().getApplication())) {
            showWaiting();

            // Showing calls showKey and hiding calls hideKey. Both success handlers set the flag,
            // persist it and post CodeResult. A failure only hides the loading indicator, so the
            // local state is left unchanged.
            if (isShow) {
                sendRequest(ServiceManager.getInstance().getDeviceService().showKey(key.id),
                        result -> onKeyShowChanged(key, isShow, result),
                        throwable -> hideLoading()
                );
            } else {
                sendRequest(ServiceManager.getInstance().getDeviceService().hideKey(key.id),
                        result -> updateKeyShow(key, isShow, result),
                        throwable -> hideLoading()
                );
            }
        } else {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.dorsario.component.dialog.ToastUtils.show(getString(R.string.network_is_not_available_please_try_again_later), getActivity());
                }
            }, 100);
        }
    }

    /**
     * The local flag and the database change only after the server request succeeds. CodeResult
     * then reloads the list.
     */
    final void onKeyShowChanged(KeyBean key, boolean isShow, Object o) {
        hideLoading();
        key.isShow = isShow;
        LockKeyDatabase.getInstance().setKeyVisible(key.id, isShow);
        Log.i("KeyManageFragment", "key.isShow" + key.isShow);
        EventBusHelper.getInstance().post(new CodeResult());
    }

    /**
     * Same steps as onKeyShowChanged, used for the hide request.
     */
    private void updateKeyShow(final KeyBean key, boolean isShow, Object o) {
        hideLoading();
        key.isShow = isShow;
        Log.i("KeyManageFragment", "key.isShow" + key.isShow);
        LockKeyDatabase.getInstance().setKeyVisible(key.id, isShow);
        EventBusHelper.getInstance().post(new CodeResult());
    }

    private void openDoor() {
        // The door is opened by broadcasting the "open_door" action with the wrapped key in open
        // mode 1. Whatever receiver is registered for that action does the work.
        Intent intent = new Intent("open_door");
        WraperKey wraperKey = new WraperKey(selectedKey).setOpenMode(1);
        intent.putExtra("wraperKey", wraperKey);
        intent.putExtra("comeFromKeyListDialogFragment", true);
        //发送广播
        getActivity().sendBroadcast(intent);
        Analytics.onEvent(TerminusApplication.getInstance(), "Click_Main_Keylist", "点击钥匙");
    }

    private void showDeleteKeyDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.key_hint_delete);
        dialog.setPositiveButton(0, this::onDeleteKeyConfirmed);
        dialog.setNegativeButton(0, null);
        dialog.show();
    }

    /**
     * Removes the paired-lock record by mac (terminus keys only) and the key row by id. It posts
     * KeyErrorResult to reload the list and removes the key's launcher shortcut.
     */
    final void onDeleteKeyConfirmed(View v) {
        if (selectedKey.isTerminusKey) {
            KeyDatabase.getInstance(getContext()).deleteById(selectedKey.mac);
        }
        LockKeyDatabase.getInstance().deleteKeyById(selectedKey.id);
        EventBusHelper.getInstance().post(new KeyErrorResult());
        KeyShortcutHelper.removeKeyShortcut(getContext(), selectedKey);

    }

    /**
     * Reset takes two confirmations: this warning, then the password dialog opened from
     * onResetKeyClicked.
     */
    private void showResetKeyDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.key_reset_hint_title);
        dialog.setMessageRes(R.string.key_reset_hint_confirm);
        dialog.setPositiveButton(0, this::onResetKeyClicked);
        dialog.setNegativeButton(0, null);
        dialog.show();
    }

    final void onResetKeyClicked(View v) {
        showResetPasswordDialog();
    }

    private void showResetPasswordDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.key_menu_reset);
        // Type 0 keys show the specification hint; every other type shows the auto-reset summary.
        if (selectedKey.type == 0) {
            dialog.setMessageRes(R.string.key_hint_specification);
        } else {
            dialog.setMessageRes(R.string.key_auto_reset_summary);
        }
        // Input is limited to 6 numeric characters. resetKeyPassword still requires exactly six
        // digits, because shorter input passes these limits.
        int maxPasswordLen = 6;
        dialog.setInput(getString(R.string.key_reset_edit_hint), maxPasswordLen);
        dialog.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.setPositiveButton(0, v -> onResetPasswordEntered(dialog, v));
        dialog.setNegativeButton(0, null);
        dialog.show();
    }

    final void onResetPasswordEntered(CustomDialog dialog, View v) {
        // Trimmed before validation, so surrounding spaces don't fail the six-digit check.
        String password = dialog.getInputText().trim();
        resetKeyPassword(password);
    }

    private void resetKeyPassword(String password) {
        // Rejects anything that isn't exactly six digits. For example, "12345" and "12a456" both
        // show the password error toast.
        if (TextUtils.isEmpty(password) || !(password.matches("\\d{6}"))) {
            com.dorsario.component.dialog.ToastUtils.show(getString(R.string.key_error_password_error), getContext());
        } else {
            // The reset goes over Bluetooth. When Bluetooth is off, the enable dialog is shown and
            // nothing else happens.
            if (!OpenDoorChecker.isBluetoothEnabled()) {
                OpenDoorChecker.showBluetoothDialog(getActivity());
            } else {
                showLoading(getString(R.string.key_hint_resetting));
                KeyDatabase database = KeyDatabase.getInstance(getContext());
                // Captured before the asynchronous call so the error handler can choose its
                // message. It assumes the selected key has a paired-lock record.
                final boolean standardMode = database.findById(selectedKey.mac).isStandardMode();
                LockManager.getInstance(getContext()).factoryReset(selectedKey.mac, password, new LockCallback() {
                    @Override
                    public void onResponse(final LockResult result) {
                        // LockCallback results are moved to the UI thread through the activity. If
                        // the fragment is no longer attached, the result is dropped.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> onResetSuccess());
                        }
                    }

                    final void onResetSuccess() {
                        hideLoading();
                        Toast.makeText(getActivity(), R.string.key_hint_reset_success, Toast.LENGTH_SHORT).show();
                        // After a successful factory reset, the key is removed from the key store
                        // by id and the list reloads. The lock connection for that mac is then
                        // cancelled.
                        LockKeyDatabase.getInstance().deleteKeyById(selectedKey.id);
                        EventBusHelper.getInstance().post(new KeyErrorResult());
                        LockManager.getInstance(getActivity()).cancelConnection(selectedKey.mac);
                    }

                    @Override
                    public void onError(final int code) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> onResetFailed(code, standardMode));
                        }
                    }

                    final void onResetFailed(int code, boolean standardMode) {
                        hideLoading();
                        // && binds tighter than ||, so the admin-password dialog appears only for
                        // code 4001 or 4010 while in standard mode. Every other case shows the
                        // LockResult error message.
                        if (code != 4001 && code != 4010 || !standardMode) {
                            ToastUtils.show(LockResult.getErrorMessage(getContext(), code), getContext());
                        } else {
                            showAdminPwdWrongDialog(getActivity());
                        }
                    }
                });
            }
        }
    }

    /**
     * An alert with only a positive button, which dismisses it.
     */
    private void showAdminPwdWrongDialog(Activity context) {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.alert);
        dialog.setMessageRes(R.string.admin_pwd_wrong);
        dialog.setNegativeVisible(false);
        dialog.setPositiveButton(0, v -> dismissDialog(dialog, v));
        dialog.show();
    }

    /**
     * Static helper used as the positive-button action; the view argument is ignored.
     */
    static void dismissDialog(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    private View mEmptyView;
    private ViewGroup publicKeyListContainer;
    private ViewGroup personalKeyListContainer;
    private ViewGroup personalBlock;
    private ViewGroup publicBlock;
    /**
     * Filled by loadVillages each time the public section loads.
     */
    private ArrayList<VillageBean> villages;
    /**
     * Set by a house share click and read by onShareTypeSelected.
     */
    private VillageBean selectedVillage;
    private HouseBean selectedHouse;
    /**
     * Set by every key row or tile click, and read later by the option, rename, delete and reset
     * handlers.
     */
    KeyBean selectedKey;
    private LayoutInflater mInflater;
    private View rootView;
    /**
     * 0 for a personal-key share, 1 for a house share; it decides the branches in
     * onShareTypeSelected.
     */
    private int shareType = 0;

    /**
     * Request codes matched in onActivityResult: 101 for the personal rename, 102 for the
     * public-key name edit.
     */
    private final int REQUEST_RENAME_KEY_SHORT = 101;
    private final int REQUEST_EDIT_KEY_NAME = 102;
    private boolean supportsNfc = false;
}
