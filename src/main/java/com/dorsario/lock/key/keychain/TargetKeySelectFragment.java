/*
 * Lists the user's keys grouped by type in an expandable list, lets the user tick them singly, by
 * group or all at once, and passes the ticked ones to KeyChainProductFragment. onViewCreated wires
 * the header views, builds the inner adapter, then runs TargetKeyCallable on the background
 * scheduler and handles its result on the main thread. Selection lives in each KeyBean's
 * keyChainProduct flag, each group's tag and the counters selectedCount and totalCount, which the
 * adapter changes together so the count text, OK button and select-all icon stay in step.
 * Selecting paths first ask checkCountLimit, which refuses counts above eight.
 */
package com.dorsario.lock.key.keychain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.CommonButton;
import com.dorsario.lock.bean.ItemGroup;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.views.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class TargetKeySelectFragment extends BaseFragment {

    private AnimatedExpandableListView expandableListView;
    private KeySelectAdapter adapter;
    private TextView selectAllView;
    private TextView countText;
    private CommonButton okButton;
    /**
     * Select-all icons, loaded together on the first change of allSelected and reused afterwards.
     */
    private Drawable uncheckedDrawable;
    private Drawable checkedDrawable;
    /**
     * Mirrors what the select-all icon shows; it starts false, so a first request for false
     * changes nothing.
     */
    private boolean allSelected = false;
    /**
     * Size of the visible-key list in buildCategories, read before keys are split into groups; it
     * drives the select-all limit and the all-ticked check.
     */
    private int totalCount = 0;
    /**
     * Count of keys whose keyChainProduct flag is true; updateCount is its only writer.
     */
    private int selectedCount = 0;

    /**
     * Opens this fragment inside a TitleBarFragmentActivity titled with the choice_key string.
     */
    public static void launch(Context context) {
        Intent intent = TitleBarFragmentActivity.createIntent(context, context.getString(R.string.choice_key), null, TargetKeySelectFragment.class);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_target_key_select,null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectAllView = view.findViewById(R.id.key_chain_cb_select_all);
        selectAllView.setOnClickListener(TargetKeyFirstClickListener.create(this));
        countText = view.findViewById(R.id.key_chain_tv_count);
        okButton = view.findViewById(R.id.key_chain_btn_ok);
        okButton.setOnClickListener(TargetKeySecondClickListener.create(this));

        expandableListView = view.findViewById(R.id.key_list_expand);
        // countText must already be assigned, because the adapter constructor writes the initial
        // count into it; creating the adapter before the countText lookup would throw a
        // NullPointerException.
        adapter = new KeySelectAdapter(expandableListView);
        expandableListView.setAdapter(adapter);

        // The callable runs on the background scheduler, while both the list action and the error
        // action run on the Android main thread, where views may be touched.
        RequestHelper.fromCallable(TargetKeyCallable.create(this))
                .subscribeOn(SchedulerProvider.background()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(TargetKeyListAction.create(this,view), TargetKeyErrorAction.getInstance());

        Analytics.onEvent(getContext(), "Click_Mykey_bluetooth", "点击入口");
    }

    /**
     * With 9 keys the limit toast shows and nothing changes; with 8 every key flips to the
     * opposite of allSelected. selectAll repeats the check, but it passes there once it passed
     * here, so the toast appears once.
     */
    final void onSelectAllClick(View v) {
        if (!checkCountLimit(totalCount)) {
            adapter.selectAll(!allSelected);
        }
    }

    final void onOkClick(View view) {
        // Starts KeyChainProductFragment for a result with request code 101 and the keys currently
        // ticked across all groups.
        KeyChainProductFragment.start(this, 101, adapter.getSelectedKeys());
    }

    final ArrayList<ItemGroup<KeyBean>> buildCategories() {
        LockKeyDatabase.getInstance();
        final LockKeyDatabase db = LockKeyDatabase.getInstance();
        // Each query collects keys for a set of type codes; the talk group uses
        // findShowKeysByTypes and the leftover group starts from all visible keys.
        ArrayList<KeyBean> cateHome = db.findKeysByTypes(0);
        ArrayList<KeyBean> cateGate = db.findKeysByTypes(95, 9);
        ArrayList<KeyBean> cateBuild = db.findKeysByTypes(97, 5);
        ArrayList<KeyBean> cateGarage = db.findKeysByTypes(10);
        ArrayList<KeyBean> cateVillage = db.findKeysByTypes(6, 96);
        ArrayList<KeyBean> cateHotel = db.findKeysByTypes(13);
        ArrayList<KeyBean> cateCompany = db.findKeysByTypes(101);
        ArrayList<KeyBean> cateElevator = db.findKeysByTypes(11, 99, 100);
        ArrayList<KeyBean> cateTalk = db.findShowKeysByTypes(8);
        ArrayList<KeyBean> cateOther = db.findVisibleAuthKeys();
        // Taken from the full visible list before any removeAll below shrinks it.
        totalCount = cateOther.size();
        ArrayList<ItemGroup<KeyBean>> categories = new ArrayList<>();
        // Groups are added in this fixed order, not the query order, and only when non-empty; each
        // added group's keys leave cateOther through removeAll, which matches by KeyBean.equals.
        if (cateHome != null && cateHome.size() > 0) {
            ItemGroup<KeyBean> category = new ItemGroup();
            category.name = getString(R.string.key_cate_home);
            category.dataList = cateHome;
            categories.add(category);
            cateOther.removeAll(cateHome);
        }
        if (cateBuild != null && cateBuild.size() > 0) {
            ItemGroup<KeyBean> category = new ItemGroup();
            category.name = getString(R.string.key_cate_building);
            category.dataList = cateBuild;
            categories.add(category);
            cateOther.removeAll(cateBuild);
        }
        if (cateVillage != null && cateVillage.size() > 0) {
            ItemGroup<KeyBean> category = new ItemGroup();
            category.name = getString(R.string.key_cate_village);
            category.dataList = cateVillage;
            categories.add(category);
            cateOther.removeAll(cateVillage);
        }
        if (cateGarage != null && cateGarage.size() > 0) {
            ItemGroup<KeyBean> category = new ItemGroup();
            category.name = getString(R.string.key_cate_garage);
            category.dataList = cateGarage;
            categories.add(category);
            cateOther.removeAll(cateGarage);
        }
        if (cateGate != null && cateGate.size() > 0) {
            ItemGroup<KeyBean> category = new ItemGroup();
            category.name = getString(R.string.key_cate_gate);
            category.dataList = cateGate;
            categories.add(category);
            cateOther.removeAll(cateGate);
        }
        if (cateHotel != null && cateHotel.size() > 0) {
            ItemGroup<KeyBean> category = new ItemGroup();
            category.name = getString(R.string.device_cate_hotel);
            category.dataList = cateHotel;
            categories.add(category);
            cateOther.removeAll(cateHotel);
        }
        if (cateElevator != null && cateElevator.size() > 0) {
            ItemGroup<KeyBean> category = new ItemGroup();
            category.name = getString(R.string.device_cate_elevator);
            category.dataList = cateElevator;
            categories.add(category);
            cateOther.removeAll(cateElevator);
        }
        if (cateCompany != null && cateCompany.size() > 0) {
            ItemGroup<KeyBean> category = new ItemGroup();
            category.name = getString(R.string.key_user_company);
            category.dataList = cateCompany;
            categories.add(category);
            cateOther.removeAll(cateCompany);
        }
        if (cateTalk != null && cateTalk.size() > 0) {
            ItemGroup<KeyBean> category = new ItemGroup();
            category.name = getString(R.string.key_cate_talk);
            category.dataList = cateTalk;
            categories.add(category);
            cateOther.removeAll(cateTalk);
        }
        // Visible keys that matched no earlier group form the last group.
        if (cateOther != null && cateOther.size() > 0) {
            ItemGroup<KeyBean> category = new ItemGroup();
            category.name = getString(R.string.key_cate_other);
            category.dataList = cateOther;
            categories.add(category);
        }
        return categories;
    }

    final void showKeyList(View view, ArrayList<ItemGroup<KeyBean>> categories) {
        // A null or empty list disables select-all and reveals the empty-state view; the adapter
        // keeps null categories and reports zero groups.
        if (categories != null && categories.size() > 0) {
            adapter.setCategories(categories);
        } else {
            selectAllView.setEnabled(false);
            view.findViewById(R.id.key_list_ll_empty).setVisibility(View.VISIBLE);
        }
    }

    static void ignoreError(Throwable e) {

    }

    /**
     * Returns true, after showing the over-limit toast, when count exceeds eight, and callers stop
     * on true: 8 passes silently, 9 is refused.
     */
    private boolean checkCountLimit(int count){
        if (count > 8) {
            ToastUtils.show(getString(R.string.key_chain_hint_count_over), getContext());
            return true;
        }
        return false;
    }

    private void updateSelectAllIcon(boolean allSelected) {
        // Acts only when the requested state differs from allSelected, so repeated calls with the
        // same value do no work.
        if (this.allSelected != allSelected) {
            // select all icon
            if (checkedDrawable == null) {
                // Bounds are set because setCompoundDrawables draws with a drawable's existing
                // bounds, unlike the WithIntrinsicBounds variant.
                checkedDrawable = getResources().getDrawable(R.drawable.ic_key_chain_target_checked);
                checkedDrawable.setBounds(0, 0, checkedDrawable.getMinimumWidth(), checkedDrawable.getMinimumHeight());
                uncheckedDrawable = getResources().getDrawable(R.drawable.ic_key_chain_target_check_selector);
                uncheckedDrawable.setBounds(0, 0, uncheckedDrawable.getMinimumWidth(), uncheckedDrawable.getMinimumHeight());
            }
            if (allSelected) {
                selectAllView.setCompoundDrawables(checkedDrawable, null, null, null);
            } else {
                selectAllView.setCompoundDrawables(uncheckedDrawable, null, null, null);
            }
            this.allSelected = allSelected;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Every group and child row uses item_key_product, and each row's holder handles its own
     * clicks.
     */
    private class KeySelectAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private AnimatedExpandableListView listView;
        private ArrayList<ItemGroup<KeyBean>> categories;

        private Drawable checkedIcon = null;
        private Drawable uncheckedIcon = null;
        private String countFormat = null;
        private LayoutInflater mInflater = LayoutInflater.from(getContext());

        public KeySelectAdapter(AnimatedExpandableListView listView) {
            this.listView = listView;

            checkedIcon = getResources().getDrawable(R.drawable.ic_key_chain_target_checked);
            checkedIcon.setBounds(0, 0, checkedIcon.getMinimumWidth(), checkedIcon.getMinimumHeight());
            uncheckedIcon = getResources().getDrawable(R.drawable.ic_key_chain_target_no_check);
            uncheckedIcon.setBounds(0, 0, uncheckedIcon.getMinimumWidth(), uncheckedIcon.getMinimumHeight());
            // countFormat is filled with selectedCount wherever the count is shown; the
            // constructor shows it once so the text is right before any selection.
            countFormat = getString(R.string.key_chain_count);
            // set default count
            countText.setText(String.format(countFormat, selectedCount));
        }

        /**
         * Sets every group's tag and every key's flag to allSelected; setKeySelected moves the
         * counter only for keys that change, so selectedCount ends at the total number of grouped
         * keys or at zero.
         */
        public void selectAll(boolean allSelected) {
            if (checkCountLimit(totalCount)) return;
            // Nothing to do before categories are set, for example while the background load is
            // running or when it came back empty.
            if (categories == null) return;
            int count = categories.size();
            ItemGroup<KeyBean> cate;
            for (int i = 0; i < count; i++) {
                cate = categories.get(i);
                cate.tag = allSelected;
                List<KeyBean> items = cate.getItems();
                for (int j = 0; j < items.size(); j++) {
                    setKeySelected(items.get(j), allSelected);
                }
            }
            // adapter is the outer field, which refers to this same instance once onViewCreated
            // has assigned it.
            adapter.notifyDataSetChanged();
            updateSelectAllIcon(allSelected);
        }

        /**
         * When selecting, the whole group size is added to selectedCount for the check: 3 selected
         * plus a 4-key group gives 7 and proceeds, 6 plus 4 gives 10 and is refused. Deselecting
         * skips the check.
         */
        public void setCategorySelected(ItemGroup<KeyBean> cate, boolean selected) {
            List<KeyBean> keys = cate.getItems();
            int count = keys.size();
            if (selected && checkCountLimit(selectedCount + count)) return;
            cate.tag = selected;
            for (int j = 0; j < count; j++) {
                setKeySelected(keys.get(j), selected);
            }
            adapter.notifyDataSetChanged();
            updateSelectAllState();
        }

        /**
         * Changes flag and counter together and only on a real change, which keeps selectedCount
         * equal to the number of flagged keys.
         */
        private void setKeySelected(KeyBean key, boolean selected) {
            if (key.keyChainProduct != selected) {
                key.keyChainProduct = selected;
                updateCount(selected);
            }
        }

        /**
         * Moves selectedCount by one, refreshes the count text and enables OK only while at least
         * one key is selected.
         */
        private void updateCount(boolean selected) {
            selectedCount = selected ? selectedCount + 1 : selectedCount - 1;
            countText.setText(String.format(countFormat, selectedCount));
            if (selectedCount > 0) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }

        /**
         * Ticks the select-all icon when every counted key is selected; if selectedCount ever
         * exceeds totalCount neither branch runs and the icon keeps its state.
         */
        private void updateSelectAllState() {
            if (selectedCount == totalCount) {
                updateSelectAllIcon(true);
            } else if (selectedCount < totalCount) {
                updateSelectAllIcon(false);
            }
        }

        /**
         * Walks groups and children in display order and returns a new list of flagged keys; it
         * expects categories to have been set.
         */
        public ArrayList<KeyBean> getSelectedKeys() {
            ArrayList<KeyBean> keys = new ArrayList<>();
            int count = categories.size();
            for (int i = 0; i < count; i++) {
                List<KeyBean> items = categories.get(i).getItems();
                for (int j = 0; j < items.size(); j++) {
                    KeyBean bean = items.get(j);
                    if (bean.keyChainProduct) {
                        keys.add(bean);
                    }
                }
            }
            return keys;
        }

        /**
         * After the data change, every index below listView.getCount() is expanded so groups show
         * open.
         */
        public void setCategories(ArrayList<ItemGroup<KeyBean>> categories) {
            this.categories = categories;
            notifyDataSetChanged();
            int count = listView.getCount();
            for (int i = 0; i < count; i++) {
                listView.expandGroup(i);
            }
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Counts report zero until categories are set, so the list can be drawn before the
            // load finishes.
            return categories == null ? 0 : categories.get(groupPosition).dataList.size();
        }

        @Override
        public int getGroupCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categories.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return categories.get(groupPosition).dataList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A fresh view gets a holder stored in its tag; a recycled one has its holder read
            // back and rebound.
            KeyProductViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_key_product, null);
                holder = new KeyProductViewHolder(convertView, false);
                convertView.setTag(holder);
            } else {
                holder = (KeyProductViewHolder) convertView.getTag();
            }
            holder.bind(groupPosition, childPosition);
            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            KeyProductViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_key_product, null);
                // Group rows get a holder built with isGroup true, which gives them the gray text
                // and background.
                holder = new KeyProductViewHolder(convertView, true);
                convertView.setTag(holder);
            } else {
                holder = (KeyProductViewHolder) convertView.getTag();
            }
            holder.bindGroup(groupPosition);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable through the list itself; clicks come from the listener
            // each holder sets on its row view.
            return false;
        }

        /**
         * groupCategory being non-null marks a group row; otherwise the bound key is used.
         */
        private class KeyProductViewHolder implements View.OnClickListener {
            private TextView nameView;
            private TextView stateView;

            private KeyBean key;
            private ItemGroup groupCategory;

            private int position;

            public KeyProductViewHolder(View view, boolean isGroup) {
                nameView = view.findViewById(R.id.key_chain_tv_name);
                stateView = view.findViewById(R.id.key_chain_tv_state);
                if (isGroup) {
                    nameView.setTextColor(getResources().getColor(R.color.gray_nine));
                    view.setBackgroundResource(R.color.gray_ef);
                } else {
                    nameView.setTextColor(getResources().getColor(R.color.common_dark));
                    view.setBackgroundResource(R.color.white);
                }
                view.setOnClickListener(this);
            }

            public void bind(int groupPosition, int childPosition) {
                key = (KeyBean) getChild(groupPosition, childPosition);
                position = groupPosition;
                // Cleared so onClick takes the key branch for this rebound row.
                groupCategory = null;
                nameView.setText(key.name);
                setChecked(key.keyChainProduct);
            }

            public void bindGroup(int groupPosition) {
                groupCategory = (ItemGroup) getGroup(groupPosition);
                nameView.setText(groupCategory.name);
                // A group with no tag yet shows unchecked.
                setChecked(groupCategory.getTag() != null && (Boolean) groupCategory.getTag());
            }

            @Override
            public void onClick(View v) {
                if (groupCategory != null) {
                    // A null or false tag selects the whole group; a true tag clears it.
                    adapter.setCategorySelected(groupCategory, groupCategory.getTag() == null || !(Boolean) groupCategory.getTag());
                } else if (key != null) {
                    // Only turning a key on is limited: with 8 selected, ticking another gives 9
                    // and is refused; unticking always passes.
                    if (!key.keyChainProduct && checkCountLimit(selectedCount + 1)) return;
                    key.keyChainProduct = !key.keyChainProduct;
                    updateCount(key.keyChainProduct);
                    // updateGroupTag also calls notifyDataSetChanged, which redraws this row's
                    // icon with the new flag.
                    updateGroupTag(position);
                    updateSelectAllState();
                }
            }

            private void setChecked(boolean checked) {
                stateView.setCompoundDrawables(null, null, checked ? checkedIcon : uncheckedIcon, null);
            }

            /**
             * Sets the group's tag to whether every key is selected. j counts selected keys so
             * far, and the loop stops once one is selected but an earlier or current key is not:
             * [true,false,true] stops at the second item with j=1 of 3, so false; [true,true] ends
             * at j=2, true; an empty group gives 0 == 0, true.
             */
            private void updateGroupTag(int groupPosition) {
                ItemGroup<KeyBean> category = (ItemGroup<KeyBean>) getGroup(groupPosition);
                List<KeyBean> items = category.getItems();
                int count = items.size();
                int i = 0, j = 0;
                for (i = 0, j = 0; i < count; i++) {
                    if (items.get(i).keyChainProduct) {
                        j++;
                    }
                    if (j > 0 && j - 1 != i) {
                        break;
                    }
                }
                category.tag = j == count;
                notifyDataSetChanged();
            }
        }
    }
}
