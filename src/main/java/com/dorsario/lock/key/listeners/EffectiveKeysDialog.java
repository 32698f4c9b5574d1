/*
 * Builds its layout in code: a vertical root with a horizontally scrolling tag row on top and a
 * ListView below, shown full width at the bottom of the screen. Callers fill the two parts
 * separately, with setKeys for the tags and setKeyAdapter for the list. They must call
 * updateListVisibility themselves after the adapter's data changes. Tag clicks and list item
 * clicks both go through notifyKey, which passes the KeyBean on but never closes the dialog.
 */
package com.dorsario.lock.key.listeners;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.opendoor.EffectiveKeysAdapter;

import java.util.List;

/**
 * Bottom dialog for picking the key to open with: group and building keys as a row of tags, the
 * other keys as a list. Tapping either reports the key to the listener.
 */
public class EffectiveKeysDialog extends Dialog {

    public interface OnKeyClickListener {
        void onKeyClick(KeyBean key);
    }

    /**
     * The only child of tagScroll, rebuilt by setKeys. tagScroll is what gets hidden, so an empty
     * row takes no space.
     */
    private final LinearLayout tagRow;
    private final HorizontalScrollView tagScroll;
    private final ListView listView;
    private OnKeyClickListener listener;

    public EffectiveKeysDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 12 dp to pixels; at a density of 2.0 this gives 24 px on every side of the tag
        // row.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        tagScroll = new HorizontalScrollView(context);
        tagRow = new LinearLayout(context);
        tagRow.setOrientation(LinearLayout.HORIZONTAL);
        tagRow.setPadding(padding, padding, padding, padding);
        tagScroll.addView(tagRow);
        root.addView(tagScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items must be KeyBean instances, or this cast throws on the first
                // tap.
                notifyKey((KeyBean) parent.getAdapter().getItem(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Window window = getWindow();
        // getWindow may return null, so the window is checked before it is given bottom gravity
        // and full width.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        this.listener = listener;
    }

    /** Shows the group keys as tags; the tag row is hidden when there are none. */
    public void setKeys(List<KeyBean> groupKeys) {
        // Clears earlier tags so that a repeated call replaces the row instead of appending to it.
        tagRow.removeAllViews();
        // Pads 8 dp around each tag's text, for example 16 px at a density of 2.0.
        int padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        for (final KeyBean key : groupKeys) {
            TextView tag = new TextView(getContext());
            tag.setText(key.name);
            tag.setPadding(padding, padding, padding, padding);
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyKey(key);
                }
            });
            tagRow.addView(tag);
        }
        // groupKeys must not be null. An empty list hides the whole scroll view, not just the row.
        tagScroll.setVisibility(groupKeys.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setKeyAdapter(EffectiveKeysAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /** Hides the list when the adapter has no keys. */
    public void updateListVisibility(EffectiveKeysAdapter adapter) {
        // This is not tied to the adapter's change notifications, so call it again after the data
        // changes. For example, an adapter reporting 0 items hides the list and one reporting 3
        // shows it.
        listView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void notifyKey(KeyBean key) {
        if (listener != null) {
            listener.onKeyClick(key);
        }
    }
}
