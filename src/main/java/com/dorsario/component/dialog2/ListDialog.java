/*
 * Bottom-anchored action sheet that lists text items, with an optional highlighted special item on
 * top, an optional title header and an optional cancel view. The rows are built in onCreate; show
 * refreshes the title and applies its color, reusing the header once it exists. Each tap goes to
 * the caller's DialogInterface.OnClickListener, and then the dialog is dismissed. A normal item
 * reports its index in the caller's items list, the special item reports -2, and the cancel view
 * reports BUTTON_POSITIVE.
 */
package com.dorsario.component.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.component.AppResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListDialog extends Dialog {
    private final String cancelText;
    private final String specialItemText;
    private final List<String> items;
    private final DialogInterface.OnClickListener clickListener;
    private final int mTag;

    private TextView cancelButton;
    private ListView listView;
    private ItemAdapter adapter;

    private String mTitle;
    private TextView tvTitle;

    /**
     * Hex color string applied to the title text, and only when a title is shown.
     */
    private String titleColor;

    /**
     * 默认的标题颜色
     */
    private final static String DEFAULT_TITLE_COLOR = "#00cbc5";


    public ListDialog(Context context, String title, List<String> items, DialogInterface.OnClickListener clickListener) {
        // Uses the action-sheet style, the localized cancel string, no special item and the
        // default title color.
        this(context, AppResources.Style.MyWidget_ActionSheet, title, context.getString(AppResources.Strings.cancel),
                null, // specialItem
                items, clickListener, -9999, DEFAULT_TITLE_COLOR);
    }

    public ListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener clickListener) {
        this(context, title, context.getString(AppResources.Strings.cancel), null, items, clickListener);
    }

    public ListDialog(Context context, String title, String cancelText, String specialItemText, String[] items,
            DialogInterface.OnClickListener clickListener) {
        // Arrays.asList wraps the caller's array without copying it.
        this(context, AppResources.Style.MyWidget_ActionSheet, title, cancelText, specialItemText, Arrays.asList(items),
                clickListener, -9999, DEFAULT_TITLE_COLOR);
    }

    /**
     * @param context
     * @param theme
     * @param cancelText
     * @param specialItemText 该文本显示在列表的最上面
     * @param items
     * @param clickListener
     */
    public ListDialog(Context context, int theme, String title, String cancelText, String specialItemText, List<String> items,
            DialogInterface.OnClickListener clickListener, int tag, String color) {
        super(context, theme);
        setContentView(AppResources.Layout.dialog_action_sheet);
        mTitle = title;
        this.cancelText = cancelText;
        this.specialItemText = specialItemText;
        this.items = items;
        this.clickListener = clickListener;
        mTag = tag;
        this.titleColor=color;

        Window window = getWindow();
        // Zero decor padding, match-parent width and bottom gravity together make the sheet span
        // the full screen width along the bottom edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        // Unlike CustomDialog, a touch outside closes the sheet.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // On the first show, super.show runs onCreate, which sets listView; updateTitle below
        // depends on that.
        super.show();
        updateTitle();

        if (!TextUtils.isEmpty(mTitle)) {
            // Guarded like updateTitle, because tvTitle exists only when a title is set.
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            setTitleColor(this.titleColor);
        }

    }

    private void updateTitle() {
        if (!TextUtils.isEmpty(mTitle)) {
            // The header is inflated and added only once, and later calls just update its text.
            // Calling this from both onCreate and show therefore does not stack headers.
            if (tvTitle == null) {
                View titleView = getLayoutInflater().inflate(AppResources.Layout.action_sheet_title, null);
                tvTitle = (TextView) titleView.findViewById(AppResources.Id.tv_title);
                // Added as a non-selectable header with no data object.
                listView.addHeaderView(titleView, null, false);
            }

            tvTitle.setText(mTitle);
        }
    }

    /**
     * @param color "#00CBC5" 16进制表示
     */
    private void setTitleColor(String color) {
        tvTitle.setTextColor(Color.parseColor(color));
    }

    private void setupCancelButton() {
        if (cancelButton == null) {
            cancelButton = (TextView) findViewById(AppResources.Id.actoin_sheet_cancel);
        }
        // A null or empty cancelText hides the cancel view entirely.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setOnClickListener(CancelClickListener.create(this));
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    final void onCancelClick(View v) {
        if (clickListener != null) {
            // The listener is told BUTTON_POSITIVE for a cancel tap, and the dialog is dismissed
            // whether or not a listener is set.
            clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(android.R.id.list);

        // Runs before setAdapter so the header is added before the adapter, the order older
        // ListView versions require.
        updateTitle();
        setupCancelButton();

        // Row order is the special item first when present, then the items in their given order. A
        // null items list produces no normal rows.
        List<ActionSheetItem> data = new ArrayList<>(5);
        if (specialItemText != null) {
            data.add(new ActionSheetItem(1, specialItemText));
        }
        if (items != null) {
            for (String msg : items) {
                data.add(new ActionSheetItem(0, msg));
            }
        }
        adapter = new ItemAdapter(getContext(), data);
        listView.setAdapter(adapter);
    }

    private class ItemAdapter extends ArrayAdapter<ActionSheetItem> {
        private LayoutInflater mInflater;

        public ItemAdapter(Context context, List<ActionSheetItem> data) {
            super(context, 0, data);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            ActionSheetItem item = getItem(position);
            // The view type equals the item type, 0 for normal rows and 1 for the special row, so
            // a recycled view is reused only for a row of the same kind.
            return item.mType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ItemClickListener listener;
            ActionSheetItem item = getItem(position);
            if (convertView == null) {
                switch (type) {
                    case 0:
                        convertView = mInflater.inflate(AppResources.Layout.item_action_sheet, null);
                        break;
                    case 1:
                        convertView = mInflater.inflate(AppResources.Layout.item_action_sheet_special, null);
                        break;
                }

                // The listener also serves as the view holder and is stored as the view's tag. A
                // recycled view keeps its listener and only receives a new position and item.
                listener = new ItemClickListener();
                listener.titleView = (TextView) convertView.findViewById(AppResources.Id.tv_title);
                listener.titleView.setOnClickListener(listener);
                convertView.setTag(listener);
            }

            listener = (ItemClickListener) convertView.getTag();
            // Updated on every bind because a recycled view may now be showing a different row.
            listener.mPos = position;
            listener.item = item;
            listener.titleView.setText(item.mTitle);

            return convertView;
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        int mPos;
        TextView titleView;
        ActionSheetItem item;

        @Override
        public void onClick(View v) {
            // Adapter positions include the special row, so adjustPosition maps them back to the
            // caller's item numbering.
            int position = adjustPosition(item, mPos);

            if (clickListener != null) {
                clickListener.onClick(ListDialog.this, position);
            }
            dismiss();
        }
    }

    /**
     * 调整position, 使其与原始items的顺序一致
     *
     * @param item
     * @param position
     * @return
     */
    private int adjustPosition(ActionSheetItem item, int position) {
        if (item.mType == 2) {
            position = -1;
        } else if (item.mType == 1) {
            // The special row is reported as -2 so callers can tell it apart from any item index.
            position = -2;
        } else { // 将item调整到正常的位置
            if (specialItemText != null) {
                // With the special row at position 0, normal rows shift down by one. For items [a,
                // b, c], tapping c at position 3 reports 2.
                position--;
            }
        }

        return position;
    }

    private class ActionSheetItem {
        int mType;
        String mTitle;

        ActionSheetItem(int type, String title) {
            mType = type; // 0为正常显示的item, 1为特殊显示的item
            mTitle = title;
        }
    }
}
