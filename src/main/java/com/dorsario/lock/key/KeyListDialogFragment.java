/*
 * Shows a blurred dialog that lists the user's stored keys in collapsible categories, and
 * broadcasts an open-door request for the key the user taps. Creating the dialog inflates the
 * layout, wires the animated expandable list and its adapter, and starts loadKeys. loadKeys runs
 * buildCategories off the main thread. There, database queries by key type become ItemGroups, and
 * buildKeyItems fills each group by bucketing its keys per house under title rows. Event
 * subscriptions made in onCreateDialog dismiss the dialog on UserInfo and reload it on
 * KeyErrorResult, and onDestroy releases them.
 */
package com.dorsario.lock.key;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.nineoldandroids.view.ViewHelper;
import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.component.bean.ApiPresenter;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.helper.ViewUtils;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.bean.ItemGroup;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.key.listeners.KeyDialogHost;
import com.dorsario.lock.key.results.CodeResult;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.key.results.ProgressResult;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.message.holder.BaseItemHolder;
import com.dorsario.lock.pass.domain.WraperKey;
import com.dorsario.lock.user.UserInfo;
import com.dorsario.lock.views.AnimatedExpandableListView;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class KeyListDialogFragment extends BlurDialogFragment {

    /**
     * Bucket key that buildKeyItems uses for keys whose houseId is null or empty, so all such keys
     * share one bucket; it is also the id later passed to findHouseById for that bucket.
     */
    private static String houseIdKey = "house_id";
    private ApiPresenter rxBus;

    /**
     * Shows the dialog only when the manager holds no fragment tagged with this class's simple
     * name, so repeated calls while one is attached do not stack a second copy.
     */
    public static void showDialog(FragmentManager fm) {
        if (fm.findFragmentByTag(KeyListDialogFragment.class.getSimpleName()) == null) {
            KeyListDialogFragment dialog = new KeyListDialogFragment();
            dialog.show(fm, KeyListDialogFragment.class.getSimpleName());
        }
    }

    private AnimatedExpandableListView listView;

    /**
     * Blur settings handed to BlurDialogFragment through getBlurRadius and getDownScaleFactor
     * below.
     */
    private int blurRadius = 20;
    private float downSampleFactor = 10f;

    private KeyListAdapter adapter;

    @Override
    protected boolean isDebugEnable() {
        return false;
    }

    @Override
    protected boolean isDimmingEnable() {
        return false;
    }

    @Override
    protected float getDownScaleFactor() {
        return downSampleFactor;
    }

    @Override
    protected int getBlurRadius() {
        return blurRadius;
    }

    @Override
    protected int getTopOffset() {
        // Scaled height of the top background drawable minus 160 pixels; initViews applies it as
        // the root's top padding, so the list starts below that region.
        return ViewUtils.getScaledHeight(getActivity().getApplicationContext(), R.drawable.pass_top_non_message_bg) - 160;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posts a ProgressResult and a CodeResult on the shared event bus each time the host
        // activity is created; neither carries data from here, and what they trigger is up to
        // their subscribers.
        EventBusHelper.getInstance().post(new ProgressResult());
        EventBusHelper.getInstance().post(new CodeResult());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        KeyDialogHost dialog = new KeyDialogHost(getActivity());
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;

        // Inflated without a parent because the view becomes the dialog's content; initViews runs
        // before setContentView and already starts the first background load.
        View v = getActivity().getLayoutInflater().inflate(R.layout.layout_key_list, null);
        initViews(v);
        dialog.setContentView(v);

        // Two subscriptions on one presenter: any UserInfo event dismisses the dialog, and each
        // KeyErrorResult reloads the whole list on the main thread. Only the second is kept in
        // keySubscription; onDestroy releases both.
        rxBus = new ApiPresenter();
        rxBus.subscribeEvent(UserInfo.class, info -> dismissDialog(dialog, info), SchedulerProvider.eventScheduler());
        this.keySubscription = rxBus.subscribeEvent(KeyErrorResult.class, r -> onKeysChanged(v, r),
                AndroidSchedulers.mainThread());

        return dialog;
    }

    /**
     * The UserInfo payload is ignored; the isShowing check skips dismiss when the dialog is
     * already hidden.
     */
    static void dismissDialog(KeyDialogHost dialog, UserInfo info) {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Handle of the KeyErrorResult subscription, checked and unsubscribed in onDestroy.
     */
    private Subscription keySubscription;

    /**
     * The event's content is not read; any key error triggers a full rebuild of the categories
     * from the database into the same content view.
     */
    void onKeysChanged(View contentView, KeyErrorResult r) {
        loadKeys(contentView);
    }

    private void initViews(View contentView) {
        listView = (AnimatedExpandableListView) contentView.findViewById(R.id.key_list_expand);
        listView.setOnChildClickListener(this::onChildClick);
        listView.setOnGroupClickListener(this::onGroupClick);
        // The adapter is created and set before loadKeys runs, since showKeys hands the loaded
        // groups to it.
        adapter = new KeyListAdapter(listView, getActivity());
        listView.setAdapter(adapter);

        View root = contentView.findViewById(R.id.key_list_ll_root);
        DisplayMetrics dm = new DisplayMetrics();
        KeyListDialogFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Top padding pushes the list below the header area; a tap on the root outside the list
        // dismisses the dialog.
        root.setPadding(0, getTopOffset(), 0, 0);
        root.setOnClickListener(this::onRootClick);

        loadKeys(contentView);
    }

    boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        KeyItem keyItem = adapter.getChildItem(groupPosition, childPosition);
        // Title rows (type 0) do nothing but still consume the click. For a key row the dialog is
        // dismissed first. Then an "open_door" broadcast is sent, carrying the key wrapped in a
        // WraperKey under "wraperKey" and limited by setPackage to this app's own package, and an
        // analytics event is logged.
        if (keyItem.type != 0) {
            // 广播开门请求
            dismiss();
            Intent intent = new Intent("open_door");
            WraperKey wraperKey = new WraperKey(keyItem.key);
            intent.putExtra("wraperKey", wraperKey);
            intent.setPackage(KeyListDialogFragment.this.getActivity().getPackageName());
            KeyListDialogFragment.this.getActivity().sendBroadcast(intent);

            Analytics.onEvent(TerminusApplication.getInstance(),
                    "Click_Main_Keylist", "点击钥匙");
        }
        return true;
    }

    /**
     * Index of the group last clicked, recorded only after its animation has run; starts at 0.
     */
    private int expandedGroup = 0;

    /**
     * Keeps at most one group open. The clicked group toggles, and the previously recorded group
     * is collapsed if it differs and is still open. Example: with group 0 open, a click on group 2
     * expands 2 and collapses 0, and after the animation expandedGroup becomes 2. Clicking group 2
     * again collapses it and touches nothing else. Returning true stops the list's default expand
     * handling.
     */
    boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (listView.isGroupExpanded(groupPosition)) {
            listView.collapseGroupAnimated(groupPosition);
        } else {
            listView.expandGroupAnimated(groupPosition);
        }

        if (expandedGroup != groupPosition) {
            if (listView.isGroupExpanded(expandedGroup)) {
                listView.collapseGroupAnimated(expandedGroup);
            }
        }

        // 动画结束后再记录当前展开的分组
        listView.postDelayed(
                () -> setExpandedGroup(groupPosition),
                listView.getAnimationDuration() + 1);

        Analytics.onEvent(TerminusApplication.getInstance(),
                "Click_Main_Keylist", "点击钥匙类型");
        return true;
    }

    void setExpandedGroup(int groupPosition) {
        expandedGroup = groupPosition;
    }

    void onRootClick(View v) {
        dismiss();
    }

    /**
     * Wrapper that lets loadKeys pass the private builder to RequestHelper as a method reference.
     */
    ArrayList<ItemGroup<KeyItem>> getCategories() {
        return buildCategories();
    }

    /**
     * buildCategories runs on the background scheduler, results reach showKeys on the main thread,
     * and errors only print a stack trace. The subscription is not stored, so every call runs its
     * own load.
     */
    private void loadKeys(View content) {
        RequestHelper.request(this::getCategories)
                .subscribeOn(SchedulerProvider.backgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showKeys(content, result), KeyListDialogFragment::logError);
    }

    /**
     * A null or empty result leaves the adapter untouched and shows the empty-state view instead.
     */
    void showKeys(View content, ArrayList<ItemGroup<KeyItem>> result) {
        if (result != null && result.size() > 0) {
            adapter.setData(result);
        } else {
            content.findViewById(R.id.key_list_ll_empty).setVisibility(View.VISIBLE);
        }
    }

    static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * One row of a group: type 0 is a title row with villageName set and no key, type 1 holds a
     * key and no name.
     */
    class KeyItem {
        public KeyBean key;
        public String villageName;
        public int type;// 0=标题，1=普通键
    }

    /**
     * Feeds the animated list from groups, which stays null until the first setData; getGroupCount
     * treats null as no groups.
     */
    private class KeyListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        class GroupHolder {
            ImageView icon;
            ImageView expandIcon;
            TextView nameView;
            TextView countView;

            LinearLayout contentLayout;
        }

        private class KeyItemHolder extends BaseItemHolder<KeyItem> {

            CommonListItemView itemView;
            View divider;

            /**
             * Inflated without a parent; the transparent background and gray text are set once
             * here and kept across rebinds.
             */
            public View createView(LayoutInflater inflater, ViewGroup container) {
                View v = inflater.inflate(R.layout.item_key_main_list, null);
                itemView = (CommonListItemView) v.findViewById(R.id.item_key_cv);
                itemView.setBackgroundResource(android.R.color.transparent);
                itemView.setTextColor(KeyListDialogFragment.this.getResources().getColor(R.color.gray_key_name));

                divider = v.findViewById(R.id.item_key_divider);
                return v;
            }

            /**
             * The 5 dp dot on the left stays VISIBLE for every row. It is opaque on title rows and
             * at alpha 0 on key rows, so it still takes up its space and key names line up with
             * titles.
             */
            public void bind(KeyItem data, int position, Transformation<Bitmap> transformation) {
                itemView.setLeftIconResource(R.drawable.bg_circle_key_list);
                itemView.setLeftIconSize(DensityUtils.dpToPx(KeyListDialogFragment.this.getContext(), 5.0F));
                itemView.setLeftIconVisibility(View.VISIBLE);
                if (data.type == 0) {
                    itemView.setText(data.villageName);
                    itemView.setRightIconVisibility(View.GONE);
                    ViewHelper.setAlpha(itemView.getLeftImageView(), 1.0F);
                } else {
                    itemView.setText(data.key.name);
                    ViewHelper.setAlpha(itemView.getLeftImageView(), 0.0F);

                    /**
                     * <p/>
                     * 显示电池电量状态图标
                     */
                    if (data.key.isTerminusKey) {
                        // The filter is cleared first because a recycled view may still carry the
                        // red tint from an earlier row. The battery level comes from KeyDatabase
                        // by the key's mac: 1 high, 3 middle, 5 low; 9 and every other value show
                        // the empty icon tinted red.
                        itemView.getRightImageView().clearColorFilter();
                        switch (KeyDatabase.getInstance(KeyListDialogFragment.this.getContext())
                                .findById(data.key.mac).getBatteryLevel()) {
                            case 1:
                                itemView.setRightIconResource(R.drawable.ic_list_battery_high);
                                break;
                            case 3:
                                itemView.setRightIconResource(R.drawable.ic_list_battery_middle);
                                break;
                            case 5:
                                itemView.setRightIconResource(R.drawable.ic_list_battery_low);
                                break;
                            case 9:
                                itemView.setRightIconResource(R.drawable.ic_list_battery_none);
                                itemView.getRightImageView().setColorFilter(Color.RED);
                                break;
                            default:
                                itemView.setRightIconResource(R.drawable.ic_list_battery_none);
                                itemView.getRightImageView().setColorFilter(Color.RED);
                                break;
                        }
                        itemView.setRightIconVisibility(View.VISIBLE);
                    } else {
                        itemView.setRightIconVisibility(View.GONE);
                    }
                }
            }
        }

        private AnimatedExpandableListView listView;

        /**
         * Group order and contents come straight from buildCategories; each dataList mixes title
         * rows and key rows.
         */
        private ArrayList<ItemGroup<KeyItem>> groups;

        private LayoutInflater mInflater;

        public KeyListAdapter(AnimatedExpandableListView listView, Context context) {
            mInflater = LayoutInflater.from(context);
            this.listView = listView;
        }

        public void setData(ArrayList<ItemGroup<KeyItem>> data) {
            groups = data;
            notifyDataSetChanged();
        }

        public KeyItem getChildItem(int groupPosition, int childPosition) {
            return groups.get(groupPosition).dataList.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child and group ids are plain positions, here within the group.
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                     ViewGroup parent) {
            // Reuses the holder stored in the view's tag when the list recycles a row; bind gets a
            // null transformation.
            KeyItemHolder holder;
            if (convertView == null) {
                holder = new KeyItemHolder();
                convertView = holder.createView(mInflater, parent);
                convertView.setTag(holder);
            } else {
                holder = (KeyItemHolder) convertView.getTag();
            }

            KeyItem e = getChildItem(groupPosition, childPosition);
            holder.bind(e, childPosition, null);

            return convertView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Counts title rows too, since they are real rows in the list.
            return groups.get(groupPosition).dataList.size();
        }

        /**
         * Number shown in the group header: rows minus title rows. Example: a group with 2 title
         * rows and 5 keys has size 7 and returns 5.
         */
        public int getVisibleChildCount(int groupPosition) {
            // 减去标题占位 0，只算钥匙
            ArrayList<KeyItem> items = groups.get(groupPosition).dataList;
            int size = items.size();
            int total = size;
            for (int i = 0; i < size; i++) {
                if (items.get(i).type == 0) total--;
            }
            return total;
        }

        public ItemGroup getGroupItem(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = mInflater.inflate(R.layout.section_key_cate, parent, false);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
                holder.icon = (ImageView) convertView.findViewById(R.id.key_cate_img);
                holder.nameView = (TextView) convertView.findViewById(R.id.key_cate_tv_name);
                holder.countView = (TextView) convertView.findViewById(R.id.key_cate_tv_count);
                holder.expandIcon = (ImageView) convertView.findViewById(R.id.key_cate_iv_expanded);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            ItemGroup item = getGroupItem(groupPosition);
            holder.nameView.setText(item.getName());
            holder.countView.setText(getVisibleChildCount(groupPosition) + "");

            // Expanded headers get dark text on the child background color and the selected arrow;
            // collapsed ones get white text on the section color and the unselected arrow.
            if (listView.isGroupExpanded(groupPosition)) {
                holder.nameView.setTextColor(getResources().getColor(R.color.common_dark));
                holder.countView.setTextColor(getResources().getColor(R.color.common_dark));
                convertView.setBackgroundResource(R.color.bg_key_child);

                holder.expandIcon.setImageResource(R.drawable.ic_key_cate_expand_selected);
            } else {
                holder.nameView.setTextColor(getResources().getColor(R.color.white));
                holder.countView.setTextColor(getResources().getColor(R.color.white));
                convertView.setBackgroundResource(R.color.section_bg_key_cate_normal);

                holder.expandIcon.setImageResource(R.drawable.ic_key_cate_expand_unselected);
            }

            // Icon chosen by group tag. Every tag buildCategories assigns (0, 97, 6, 10, 95, 13,
            // 11, 101, 8, 99) has a branch; a tag with none would keep whatever icon the recycled
            // view last showed.
            if ((int) item.getTag() == 0) {
                holder.icon.setImageResource(R.drawable.ic_device_home);
            } else if (10 == (int) item.getTag()) {
                holder.icon.setImageResource(R.drawable.ds_door_icon);
            } else if (97 == (int) item.getTag()) {
                holder.icon.setImageResource(R.drawable.build_door_icon);
            } else if (95 == (int) item.getTag()) {
                holder.icon.setImageResource(R.drawable.ic_device_gate);
            } else if ((6 == (int) item.getTag() || 96 == (int) item.getTag())) {
                holder.icon.setImageResource(R.drawable.ic_device_village);
            } else if (13 == (int) item.getTag()) {
                holder.icon.setImageResource(R.drawable.ic_device_hotel);
            } else if (11 == (int) item.getTag()) {
                holder.icon.setImageResource(R.drawable.ic_device_elevator);
            } else if (8 == (int) item.getTag()) {
                holder.icon.setImageResource(R.drawable.ic_device_talk);
            } else if (101 == (int) item.getTag()) {
                holder.icon.setImageResource(R.drawable.ic_device_village);
            } else if (99 == (int) item.getTag()) {
                holder.icon.setImageResource(R.drawable.ic_device_other);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Builds groups in a fixed order: home, building, village, garage, gate, hotel, elevator,
     * company, video intercom, then other. Each category is one findShowKeysByTypes query over one
     * or more key types, and a group is added only when its query returns keys. "Other" starts as
     * every visible key and loses, by removeAll and so by KeyBean equality, each key placed in an
     * earlier group. Example: visible keys of types 0, 11 and 42 give a home group, an elevator
     * group and an other group holding the type 42 key.
     */
    private ArrayList<ItemGroup<KeyItem>> buildCategories() {
        // Calls release on the current shared instance before fetching the instance that every
        // query below uses.
        LockKeyDatabase.getInstance().release();
        // 新建数据分组的结构，用于输出
        ArrayList<ItemGroup<KeyItem>> result = new ArrayList<ItemGroup<KeyItem>>();
        LockKeyDatabase db = LockKeyDatabase.getInstance();
        ArrayList<KeyBean> keys;
        // 针对每一个明细类型，进行分类
        // all_keys_0：家的键
        keys = db.findShowKeysByTypes(0);
        ArrayList<KeyBean> all_keys_0 = keys;
        // all_keys_95：门禁键
        keys = db.findShowKeysByTypes(95, 9);
        ArrayList<KeyBean> all_keys_95 = keys;
        // all_keys_97：大楼键
        keys = db.findShowKeysByTypes(97, 5);
        ArrayList<KeyBean> all_keys_97 = keys;
        // all_keys_10：车库键
        keys = db.findShowKeysByTypes(10);
        ArrayList<KeyBean> all_keys_10 = keys;
        // all_keys_61：小区键
        keys = db.findShowKeysByTypes(6, 96);
        ArrayList<KeyBean> all_keys_61 = keys;
        // all_keys_13：酒店键
        keys = db.findShowKeysByTypes(13);
        ArrayList<KeyBean> all_keys_13 = keys;
        // all_keys_101：公司键
        keys = db.findShowKeysByTypes(101);
        ArrayList<KeyBean> all_keys_101 = keys;
        // all_keys_11：电梯键
        keys = db.findShowKeysByTypes(11, 99, 100);
        ArrayList<KeyBean> all_keys_11 = keys;
        // all_keys_8：可视对讲键
        keys = db.findShowKeysByTypes(8);
        ArrayList<KeyBean> all_keys_8 = keys;
        // all_keys_99：其他键，db.findVisibleKeys()=所有可显示键
        keys = db.findVisibleKeys();
        ArrayList<KeyBean> all_keys_99 = keys;


        if (all_keys_0 != null && all_keys_0.size() > 0) {
            // 家
            ArrayList<KeyItem> show_keys_0 = buildKeyItems(db, all_keys_0);
            ItemGroup<KeyItem> group = new ItemGroup<KeyItem>();
            group.name = getString(R.string.key_cate_home);
            group.tag = 0;
            group.dataList = show_keys_0;
            result.add(group);
            // 差运算，为all_keys_99做准备
            all_keys_99.removeAll(all_keys_0);
        }
        // Group tags need not match every queried type: the building group, queried by 97 and 5,
        // carries 97; the village group (6, 96) carries 6; the gate group (95, 9) carries 95.
        if (all_keys_97 != null && all_keys_97.size() > 0) {
            // 大楼
            ArrayList<KeyItem> show_keys_97 = buildKeyItems(db, all_keys_97);
            ItemGroup<KeyItem> group = new ItemGroup<KeyItem>();
            group.name = getString(R.string.key_cate_building);
            group.tag = 97;
            group.dataList = show_keys_97;
            result.add(group);
            // 差运算，为all_keys_99做准备
            all_keys_99.removeAll(all_keys_97);
        }
        if (all_keys_61 != null && all_keys_61.size() > 0) {
            // 小区
            ArrayList<KeyItem> show_keys_61 = buildKeyItems(db, all_keys_61);
            ItemGroup<KeyItem> group = new ItemGroup<KeyItem>();
            group.name = getString(R.string.key_cate_village);
            group.tag = 6;
            group.dataList = show_keys_61;
            result.add(group);
            // 差运算，为all_keys_99做准备
            all_keys_99.removeAll(all_keys_61);
        }
        if (all_keys_10 != null && all_keys_10.size() > 0) {
            // 车库
            ArrayList<KeyItem> show_keys_10 = buildKeyItems(db, all_keys_10);
            ItemGroup<KeyItem> group = new ItemGroup<KeyItem>();
            group.name = getString(R.string.key_cate_garage);
            group.tag = 10;
            group.dataList = show_keys_10;
            result.add(group);
            // 差运算，为all_keys_99做准备
            all_keys_99.removeAll(all_keys_10);
        }
        if (all_keys_95 != null && all_keys_95.size() > 0) {
            // 门禁
            ArrayList<KeyItem> show_keys_95 = buildKeyItems(db, all_keys_95);
            ItemGroup<KeyItem> group = new ItemGroup<KeyItem>();
            group.name = getString(R.string.key_cate_gate);
            group.tag = 95;
            group.dataList = show_keys_95;
            result.add(group);
            // 差运算，为all_keys_99做准备
            all_keys_99.removeAll(all_keys_95);
        }
        if (all_keys_13 != null && all_keys_13.size() > 0) {
            // 酒店
            ArrayList<KeyItem> show_keys_13 = buildKeyItems(db, all_keys_13);
            ItemGroup<KeyItem> group = new ItemGroup<KeyItem>();
            group.name = getString(R.string.device_cate_hotel);
            group.tag = 13;
            group.dataList = show_keys_13;
            result.add(group);
            // 差运算，为all_keys_99做准备
            all_keys_99.removeAll(all_keys_13);
        }
        if (all_keys_11 != null && all_keys_11.size() > 0) {
            // 电梯
            ArrayList<KeyItem> show_keys_11 = buildKeyItems(db, all_keys_11);
            ItemGroup<KeyItem> group = new ItemGroup<KeyItem>();
            group.name = getString(R.string.device_cate_elevator);
            group.tag = 11;
            group.dataList = show_keys_11;
            result.add(group);
            // 差运算，为all_keys_99做准备
            all_keys_99.removeAll(all_keys_11);
        }
        if (all_keys_101 != null && all_keys_101.size() > 0) {
            // 公司
            ArrayList<KeyItem> show_keys_101 = buildKeyItems(db, all_keys_101);
            ItemGroup<KeyItem> group = new ItemGroup<KeyItem>();
            group.name = getString(R.string.key_user_company);
            group.tag = 101;
            group.dataList = show_keys_101;
            result.add(group);
            // 差运算，为all_keys_99做准备
            all_keys_99.removeAll(all_keys_101);
        }
        if (all_keys_8 != null && all_keys_8.size() > 0) {
            // 可视对讲
            ArrayList<KeyItem> show_keys_8 = buildKeyItems(db, all_keys_8);
            ItemGroup<KeyItem> group = new ItemGroup<KeyItem>();
            group.name = getString(R.string.key_cate_talk);
            group.tag = 8;
            group.dataList = show_keys_8;
            result.add(group);
            // 差运算，为all_keys_99做准备
            all_keys_99.removeAll(all_keys_8);
        }
        // Keys of types 99 and 100 are queried for the elevator group; tag 99 here marks only this
        // leftover group, which the adapter shows with the "other" icon.
        if (all_keys_99 != null && all_keys_99.size() > 0) {
            // 其它
            ArrayList<KeyItem> show_keys_99 = buildKeyItems(db, all_keys_99);
            ItemGroup<KeyItem> group = new ItemGroup<KeyItem>();
            group.name = getString(R.string.key_cate_other);
            group.tag = 99;
            group.dataList = show_keys_99;
            result.add(group);
        }
        return result;
    }

    /**
     * Flattens keys into rows grouped by house. Keys are bucketed by houseId, with empty ids
     * sharing the houseIdKey bucket. Each bucket yields an optional title row followed by one type
     * 1 row per key. Buckets come out in HashMap order, which is not tied to the input order.
     */
    private ArrayList<KeyItem> buildKeyItems(LockKeyDatabase db,
                                             ArrayList<KeyBean> keys) {
        ArrayList<KeyItem> result = new ArrayList<KeyItem>();
        Map<String, ArrayList<KeyBean>> maps = new HashMap<String, ArrayList<KeyBean>>();
        for (KeyBean key : keys) {
            String houseId = TextUtils.isEmpty(key.houseId) ? houseIdKey : key.houseId;
            ArrayList<KeyBean> keysTmp = maps.get(houseId);
            if (keysTmp == null) {
                keysTmp = new ArrayList<KeyBean>();
            }
            keysTmp.add(key);
            maps.put(houseId, keysTmp);
        }
        // Example: keys A and B with house h1 and C with no house give buckets h1 [A, B] and
        // house_id [C]. The output is a title, A and B, plus C under whatever title its own bucket
        // earns, with either bucket first.
        for (int i = 0; i < maps.keySet().size(); i++) {
            String houseId = (String) maps.keySet().toArray()[i];
            KeyItem title = new KeyItem();
            // The first key of the bucket alone decides the village lookup and the title for the
            // whole bucket.
            KeyBean k = maps.get(houseId).get(0);
            // 根据键查询小区信息
            VillageBean village = db.findVillageByKey(k);
            if (village == null) {
                // Without a village, home (0) and garage (10) keys get no title row, so they
                // follow the previous bucket's rows directly; other types get a "local key" title.
                if (k.type != 0 && k.type != 10) {
                    title.villageName = getString(R.string.local_key);
                    title.type = 0;
                    result.add(title);
                }
            } else {
                // 查询出键对应的小区名字和楼号名字
                HouseBean house = db.findHouseById(houseId);
                // Types 6 and 96, the same types the village group queries, show only the village
                // name. All others show "village|house", using the house looked up by the bucket
                // id, or only the village name when no house is found.
                if (k.type == 6 || k.type == 96) {
                    title.villageName = village.name;
                } else {
                    title.villageName = house == null ? village.name : village.name + "|" + house.name;
                }
                // With a village found, a title row is added whatever the key type, including 0
                // and 10.
                title.type = 0;
                result.add(title);
            }
            KeyItem key;
            // Key rows keep the order in which their keys appeared in the input list.
            for (KeyBean k2 : maps.get(houseId)) {
                key = new KeyItem();
                key.key = k2;
                key.type = 1;
                result.add(key);
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the subscriptions held by rxBus, then the KeyErrorResult handle; the
        // isUnsubscribed check skips a handle that is already released.
        if (rxBus != null) rxBus.unsubscribe();
        if (keySubscription != null && !keySubscription.isUnsubscribed()) {
            keySubscription.unsubscribe();
        }
    }
}
