/*
 * Loads expired keys from the key service and lays them out as cards. A progress indicator shows
 * until the result arrives. An empty or null result hides the main scroll view and shows the empty
 * view. Each house of each village becomes one summary card. Within a card, keys are split by
 * groupId: a group whose first key has a gate type becomes one row of gates, and any other group
 * gets one detail row per key. Every row hides the flash, QR and hide controls, and no card shows
 * a share action.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.bean.LockAuth;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeyExpiredFragment extends BaseFragment {
    /**
     * rootView is cached so that showEmptyView and showMainView can find sv_main_view after
     * onViewCreated returns.
     */
    private View rootView;
    private ViewGroup keyListContainer;
    private View mEmptyView;
    /**
     * One inflater, made from the fragment context, builds every card and row.
     */
    private LayoutInflater mInflater;

    public static void start(Context context) {
        Bundle bundle = new Bundle();
        // The title passed here is later replaced in onViewCreated by fragment_title_expired.
        context.startActivity(TitleBarFragmentActivity.createIntent(context, context.getString(R.string.key_list_title), bundle,
                KeyExpiredFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_key_expired_list, group, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle bundle) {
        super.onViewCreated(rootView, bundle);
        this.rootView = rootView;
        mInflater = LayoutInflater.from(getContext());
        keyListContainer = (ViewGroup) rootView.findViewById(R.id.ll_public_key_list);
        // The empty view stays hidden until the load result is known.
        mEmptyView = this.rootView.findViewById(R.id.empty_container);
        mEmptyView.setVisibility(View.GONE);
        getTitleBar().setTitle(getResources().getString(R.string.fragment_title_expired));
        showProgress();
        // The request is sent with the argument "0", and its result arrives in onKeysLoaded.
        sendRequest(ServiceManager.getInstance().getKeyService().getExpiredKeys("0"), this::onKeysLoaded);
    }

    /**
     * The callback receives a raw List, which showKeys treats as a list of VillageBean without a
     * check.
     */
    final void onKeysLoaded(List list) {
        showKeys(list);
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.sv_main_view).setVisibility(View.GONE);
    }

    private void showMainView() {
        mEmptyView.setVisibility(View.GONE);
        rootView.findViewById(R.id.sv_main_view).setVisibility(View.VISIBLE);
    }

    private void showKeys(List<VillageBean> list) {
        dismissProgress();
        // Old cards are cleared first, so a second load does not append duplicates.
        keyListContainer.removeAllViews();
        // A null list and an empty list both lead to the empty view.
        if (list != null && list.size() != 0) {
            showMainView();
            for (VillageBean village : list) {
                for (HouseBean house : village.getItems()) {
                    ViewGroup houseView = (ViewGroup) mInflater.inflate(R.layout.layout_public_key_summary_item, null);
                    bindHouseSummary(village, house, houseView);
                    HashMap<Integer, List<LockAuth>> keysByGroup = groupByGroupId(house.keys);
                    // A HashMap does not keep insertion order, so groups may appear in a different
                    // order than the keys arrived.
                    for (Integer groupId : keysByGroup.keySet()) {
                        List<LockAuth> groupKeys = keysByGroup.get(groupId);
                        if (groupKeys != null && groupKeys.size() != 0) {
                            // The type of the first key decides the layout for the whole group.
                            if (isGateType(groupKeys.get(0).type)) {
                                addGateKeys(groupKeys, houseView);
                                // The continue skips the detail rows, so a gate group is drawn
                                // only once.
                                continue;
                            }
                            addDetailKeys(groupKeys, houseView);
                        }
                    }
                    keyListContainer.addView(houseView);
                }
            }
        } else {
            showEmptyView();
        }
    }

    // Keys of these types are shown as a row of gates.
    private boolean isGateType(int type) {
        return type == 95 || type == 9;
    }

    /**
     * Keys are bucketed by groupId, keeping their order within each bucket. Example: groupIds 3,
     * 0, 3 for keys a, b, c give {3: [a, c], 0: [b]}.
     */
    private HashMap<Integer, List<LockAuth>> groupByGroupId(List<LockAuth> list) {
        HashMap<Integer, List<LockAuth>> map = new HashMap<>();
        for (int index = 0; index < list.size(); index++) {
            LockAuth auth = list.get(index);
            List<LockAuth> groupKeys = map.get(auth.groupId);
            if (groupKeys == null) {
                groupKeys = new ArrayList<>();
            }
            groupKeys.add(auth);
            // Putting the same list again is a no-op for an existing group and stores the new list
            // for a first-seen group.
            map.put(auth.groupId, groupKeys);
        }
        return map;
    }

    private void bindHouseSummary(VillageBean village, HouseBean house, ViewGroup group) {
        ((TextView) group.findViewById(R.id.tv_village_name)).setText(village.name);
        ((TextView) group.findViewById(R.id.tv_house_name)).setText(house.address);
        ((TextView) group.findViewById(R.id.tv_key_expire_time)).setText("\u5df2\u5931\u6548");
        // Keys in this list show no share action.
        group.findViewById(R.id.tv_key_share).setVisibility(View.GONE);
    }

    /**
     * The group header shows groupName when groupId is above zero, and otherwise the
     * not_have_group string.
     */
    private void addGateKeys(List<LockAuth> list, ViewGroup group) {
        if (list != null && list.size() != 0) {
            View view = mInflater.inflate(R.layout.layout_key_gate_item, null);
            TextView groupNameView = (TextView) view.findViewById(R.id.card_item_group_name);
            LockAuth firstAuth = list.get(0);
            if (firstAuth.groupId > 0) {
                groupNameView.setText(firstAuth.groupName);
            } else {
                groupNameView.setText(getResources().getText(R.string.not_have_group));
            }
            ViewGroup gatesContainer = (ViewGroup) view.findViewById(R.id.ll_gates);
            for (int index = 0; index < list.size(); index++) {
                LockAuth auth = list.get(index);
                View gateItem = mInflater.inflate(R.layout.layout_key_gate_item_one, null);
                ViewGroup gateView = (ViewGroup) gateItem.findViewById(R.id.view_gate);
                TextView flashView = (TextView) gateItem.findViewById(R.id.tv_key_flash);
                TextView qrView = (TextView) gateItem.findViewById(R.id.tv_key_qr);
                ImageView gateBackground = (ImageView) gateItem.findViewById(R.id.iv_gate_bg);
                TextView gateNameView = (TextView) gateItem.findViewById(R.id.tv_gate_name);
                TextView gateHideView = (TextView) gateItem.findViewById(R.id.tv_gate_hide);
                // Only the first gate gets the key_gate_item background and a zero left margin.
                // The others keep the margins from the layout.
                if (index == 0) {
                    gateBackground.setImageResource(R.drawable.key_gate_item);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gateView.getLayoutParams();
                    layoutParams.leftMargin = 0;
                    gateView.setLayoutParams(layoutParams);
                }
                gateNameView.setText(auth.alias);
                flashView.setVisibility(View.GONE);
                qrView.setVisibility(View.GONE);
                gateHideView.setVisibility(View.GONE);
                gatesContainer.addView(gateItem);
            }
            group.addView(view);
        }
    }

    /**
     * Each key gets its own row, with an icon chosen from its type and its alias as the name.
     */
    private void addDetailKeys(List<LockAuth> list, ViewGroup group) {
        for (int index = 0; index < list.size(); index++) {
            LockAuth auth = list.get(index);
            View view = mInflater.inflate(R.layout.layout_public_key_detail_item, null);
            ((ImageView) view.findViewById(R.id.iv_key_icon))
                    .setImageResource(KeyShortcutHelper.getKeyTypeIcon(auth.type));
            ((TextView) view.findViewById(R.id.tv_key_name)).setText(auth.alias);
            view.findViewById(R.id.tv_key_flash).setVisibility(View.GONE);
            view.findViewById(R.id.tv_key_qr).setVisibility(View.GONE);
            // isShow is only logged here, and the hide icon is hidden for every key.
            Log.i("KeyExpiredFragment", "key.isShow when display: " + auth.isShow);
            view.findViewById(R.id.iv_hide).setVisibility(View.GONE);
            // The last row drops its separator. With three keys, rows 0 and 1 keep theirs and row
            // 2 hides it.
            if (index == list.size() - 1) {
                view.findViewById(R.id.view_separator).setVisibility(View.GONE);
            }
            group.addView(view);
        }
    }
}
