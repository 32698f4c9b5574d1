/*
 * Shows a bottom-anchored action sheet of operations for one key and reports the user's pick. The
 * constructor sizes the window, loads the key's pairing record from KeyDatabase for terminus keys,
 * then builds the option list once. buildOptions chooses the rows from the menu type, the KeyBean
 * flags and that record. OptionAdapter renders each row, and tapping a row passes its type and cmd
 * to the OptionSelectedListener and then dismisses the dialog.
 */
package com.dorsario.lock.key;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.List;

public class KeyOptionDialog extends Dialog implements View.OnClickListener {

    /**
     * Menu kind: 0 selects the first option set in buildOptions and any other value selects the
     * second. The constructor always overwrites this default.
     */
    private int mType = 1;

    private View rootView;
    private Context mContext;
    private OptionSelectedListener listener;
    private ListView listView;
    private OptionAdapter adapter;
    /**
     * Filled by buildOptions and shared by the adapter and the item-click handler, so a tapped
     * position indexes the same row that was drawn.
     */
    private List<OptionItem> options;
    private KeyBean bean;
    private boolean remoteHidden = false;
    /**
     * Loaded only for terminus keys and null otherwise. buildOptions reads it only when the menu
     * type is not 0.
     */
    private PairLockResponse keyInfo;

    public KeyOptionDialog(Context context, int type, OptionSelectedListener listener, KeyBean bean, boolean remoteHidden) {
        super(context, R.style.MyWidget_ActionSheet);
        this.mType = type;
        this.listener = listener;
        this.bean = bean;
        this.mContext = context;
        setContentView(R.layout.layout_key_option);

        Window w = getWindow();
        // Clearing the decor padding, together with the MATCH_PARENT width below, lets the sheet
        // reach both screen edges.
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;

        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(wl);
        setCanceledOnTouchOutside(true);

        // remoteHidden and keyInfo must be set before initItems, because buildOptions reads both
        // while building the rows.
        this.remoteHidden = remoteHidden;
        if (this.bean.isTerminusKey) {
            this.keyInfo = KeyDatabase.getInstance(getContext()).findById(this.bean.mac);
        }
        initItems();
        Analytics.trackEvent(getContext(), "Click_Share_Event", "展现");
    }

    private void initItems() {
        rootView = findViewById(R.id.root_view);
        listView = (ListView) findViewById(R.id.lv_key_option);
        adapter = new OptionAdapter(getContext());
        options = buildOptions(mType);
        adapter.setItems(options);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OptionItem option = options.get(position);
                // The dialog closes only after the listener has returned.
                listener.onOptionSelected(option.type, option.cmd);
                dismiss();
            }
        });
    }

    private class OptionItem {
        public int type;
        public int cmd;
        public String name;
        public String hint;

        public OptionItem(int type, int cmd, String name, String hint) {
            this.type = type;
            this.cmd = cmd;
            this.name = name;
            this.hint = hint;
        }

    }

    /**
     * Worked example: type 0 with a gate key that supports remote opening, remoteHidden false and
     * isShow true gives cmd 0 (hint within_100_meter), 1, 2 (label hide_key) and 3, which is four
     * rows. A cmd keeps the same string across branches, such as 0 for key_lock, 3 for modify_name
     * and 6 for delete_key. The parameter shadows the field of the same name.
     */
    private List<OptionItem> buildOptions(int mType) {
        options = new ArrayList<OptionItem>();
        if (mType == 0) {
            if (bean.isGate()) {
                options.add(new OptionItem(mType, 0, mContext.getString(R.string.key_lock), mContext.getString(R.string.within_100_meter)));
            } else {
                options.add(new OptionItem(mType, 0, mContext.getString(R.string.key_lock), mContext.getString(R.string.within_5_kilometer)));
            }
            if (bean.isSupportRemote() && !remoteHidden) { //需要判断是否支持远程开锁
                options.add(new OptionItem(mType, 1, mContext.getString(R.string.open_remote), ""));
            }

            // cmd stays 2 whichever label is shown, so only the label follows bean.isShow and the
            // command does not.
            options.add(new OptionItem(mType, 2, (bean.isShow ? mContext.getString(R.string.hide_key) : mContext.getString(R.string.show_key)), ""));
            options.add(new OptionItem(mType, 3, mContext.getString(R.string.modify_name), ""));
        } else {
            options.add(new OptionItem(mType, 0, mContext.getString(R.string.key_lock), mContext.getString(R.string.near_door)));

            // Without a pairing record, this menu holds only the lock row and delete_key.
            if (keyInfo != null) {
                if (keyInfo.isStandardMode()) {
                    //标准模式
                    if (keyInfo.isAdmin()) {
                        options.add(new OptionItem(mType, 5, mContext.getString(R.string.reset_key), ""));
                        options.add(new OptionItem(mType, 10, mContext.getString(R.string.key_admin), ""));
                    } else {
                        //非管理员
                        options.add(new OptionItem(mType, 9, mContext.getString(R.string.apply_admin), ""));
                        options.add(new OptionItem(mType, 6, mContext.getString(R.string.delete_key), ""));
                    }
                } else {
                    //传统模式 分为管理员和非管理员.
                    if (keyInfo.isAdmin()) {
                        //管理员面板
                        if (bean.type == 0) {
                            if (bean.isSupportFinger()) {
                                options.add(new OptionItem(mType, 8, mContext.getString(R.string.key_menu_finger_print), ""));
                            }
                            if (bean.isSupportNfcOpen()) {
                                options.add(new OptionItem(mType, 7, mContext.getString(R.string.key_menu_card_manager), ""));
                            }
                        }
                        options.add(new OptionItem(mType, 4, mContext.getString(R.string.key_menu_update_password), ""));
                        options.add(new OptionItem(mType, 3, mContext.getString(R.string.modify_name), ""));
                        options.add(new OptionItem(mType, 6, mContext.getString(R.string.delete_key), ""));

                    } else {
                        //普通用户面板
                        options.add(new OptionItem(mType, 6, mContext.getString(R.string.delete_key), ""));
                    }


                }
            } else {
                options.add(new OptionItem(mType, 6, mContext.getString(R.string.delete_key), ""));
            }
        }
        return options;
    }

    @Override
    public void onClick(View v) {
    }

    private class OptionAdapter extends BaseListAdapter<OptionItem> {
        private final LayoutInflater inflater;

        public OptionAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionItem item = items.get(position);
            View view = convertView;
            if (view == null) {
                // A recycled convertView is reused as it is. A new row is inflated with a null
                // parent, so the layout's root layout params are ignored.
                view = inflater.inflate(R.layout.layout_key_option_item, null);
            }

            TextView name = (TextView) view.findViewById(R.id.tv_name);
            name.setText(item.name);
            TextView hint = (TextView) view.findViewById(R.id.tv_hint);
            hint.setText(item.hint);
            // The VISIBLE branch matters for recycled rows, which may still be GONE from an
            // earlier row that had no hint.
            if (TextUtils.isEmpty(item.hint)) {
                hint.setVisibility(View.GONE);
            } else {
                hint.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * type is the menu type given to the constructor, and cmd is the numeric code of the tapped
     * row.
     */
    public interface OptionSelectedListener {
        void onOptionSelected(int type, int cmd);
    }
}
