/*
 * Lists single keys as tappable cards. getView builds one row per WraperKey, and a CardViewHolder
 * colors it by key category, fills in the stored name and, on tap, broadcasts an open_door intent
 * inside the app. updateKeys swaps in a distance-sorted copy of the list and refreshes the view,
 * while setKeys alone replaces the list without a refresh.
 */
package com.dorsario.lock.pass.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.pass.domain.WraperKey;
import com.dorsario.lock.pass.scan.DistanceHelper;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseAdapter {

  private final Context mContext;

  private final LayoutInflater mInflater;

  private List<WraperKey> keys;

  public CardAdapter(List<WraperKey> keyList, Context context) {
    mContext = context;
    mInflater = LayoutInflater.from(context);
    setKeys(keyList);
  }

  @Override public int getCount() {
    // A null list shows as zero rows instead of failing here.
    return keys != null ? keys.size() : 0;
  }

  @Override public Object getItem(int position) {
    return keys.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    WraperKey key = keys.get(position);
    // A fresh row is inflated on every call and convertView is not used, so each holder starts
    // from the layout's defaults.
    View view = mInflater.inflate(R.layout.key_card_list_item, parent, false);
    CardViewHolder holder = new CardViewHolder(view, key);
    holder.update();
    return view;
  }

  public void updateKeys( List<WraperKey> keys) {
    // Sorting works on this copy, so the caller's list keeps its own order.
    List<WraperKey> keyList = new ArrayList<>(keys);
    if (DistanceHelper.sortWrapKeys(mContext, keyList)) {
      Log.e("CardAdapter", "update: true");
    }
    setKeys(keyList);
    notifyDataSetChanged();
  }

  /**
   * Replaces the list without notifying the adapter; callers that need a redraw go through
   * updateKeys.
   */
  public void setKeys(List<WraperKey> keys) {
    this.keys = keys;
  }

  class CardViewHolder implements View.OnClickListener {

    private final WraperKey key;

    TextView nameView;

    ImageView iconView;

    public CardViewHolder(View view, WraperKey wraperKey) {
      key = wraperKey;
      nameView = view.findViewById(R.id.key_list_item_name);
      iconView = view.findViewById(R.id.key_list_item_iv);
      // HOME and GATE keys get the news_one_level color on both icon and name; every other
      // category gets white.
      switch (wraperKey.getCategory()) {
        case HOME:
        case GATE:
          iconView.setColorFilter(mContext.getResources().getColor(R.color.news_one_level));
          nameView.setTextColor(mContext.getResources().getColor(R.color.news_one_level));
          break;
        default:
          iconView.setColorFilter(mContext.getResources().getColor(R.color.white));
          nameView.setTextColor(mContext.getResources().getColor(R.color.white));
          break;
      }
      view.setOnClickListener(this);
    }

    public void update() {
      nameView.setText(KeyShortcutHelper.getStoredName(mContext, key.getKey()));
      nameView.setText(KeyShortcutHelper.getStoredName(mContext, key.getKey()));
    }

    @Override public void onClick(View v) {
      Intent intent = new Intent("open_door");
      // Setting the package keeps the broadcast to receivers in this app.
      intent.setPackage(mContext.getPackageName());
      // The extra is whatever setOpenMode(1) returns for this key.
      intent.putExtra("wraperKey", key.setOpenMode(1));
      mContext.sendBroadcast(intent);
      Analytics.onEvent(TerminusApplication.getInstance(), "Click_Main_More_key", "点击OPEN");
    }
  }
}
