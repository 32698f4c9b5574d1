/*
 * Shows keys in cards of up to three gates. Each inner list in groups becomes one row, and a
 * GateViewHolder fills its gate slots, index numbers and group name from that list. updateGroups
 * sorts the keys inside each group, orders the groups by their first key's RSSI, stores the result
 * and refreshes. Tapping a gate slot broadcasts an open_door intent inside the app for that slot's
 * key.
 */
package com.dorsario.lock.pass.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.pass.domain.WraperKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GateCardAdapter extends BaseAdapter {

  private final Context mContext;

  private final LayoutInflater mInflater;

  private List<List<WraperKey>> groups;

  public GateCardAdapter(List<List<WraperKey>> groups, Context context) {
    setGroups(groups);
    mContext = context;
    mInflater = LayoutInflater.from(context);
  }

  @Override public int getCount() {
    return groups != null ? groups.size() : 0;
  }

  @Override public Object getItem(int position) {
    return groups.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    List<WraperKey> keys = groups.get(position);
    // Every call inflates a new row, which is why update never has to undo visibility changes from
    // an earlier row.
    View view = mInflater.inflate(R.layout.key_card_list_gate_item, parent, false);
    GateViewHolder holder = new GateViewHolder(view, keys);
    holder.update();
    return view;
  }

  public void setGroups(List<List<WraperKey>> groups) {
    this.groups = groups;
  }

  public void updateGroups( List<List<WraperKey>> groups) {
    // Only the outer list is copied; the inner group lists are shared with the caller, so the
    // sorts below reorder the caller's groups too.
    ArrayList<List<WraperKey>> groupDeviceArrayList = new ArrayList<>(groups);
    int size = groupDeviceArrayList.size();
    // Orders the groups by the RSSI of each sorted group's first key, lowest first
    for(int i = 0; i < size; ++i){
      for (int j = i + 1; j < size; ++j){
        // Each group must be non-empty, since its first key is read, and its keys must be
        // comparable for Collections.sort, which decides which key sits at index 0.
        List<WraperKey> groupA = groupDeviceArrayList.get(i);
        List<WraperKey> groupB = groupDeviceArrayList.get(j);
        Collections.sort(groupA);
        Collections.sort(groupB);

        int rssi1 = groupA.get(0).getScanDevice().getRssi();
        int rssi2 = groupB.get(0).getScanDevice().getRssi();

        // Swapping whenever a later group is lower leaves the minimum at i after each pass; for
        // example, first-key RSSIs -50, -70, -60 become -70, -50, -60 at i=0 and -70, -60, -50 at
        // i=1.
        if (rssi2 < rssi1){
          Collections.swap(groupDeviceArrayList, i ,j);
        }
      }
    }
    setGroups(groupDeviceArrayList);
    notifyDataSetChanged();
  }

  class GateViewHolder implements View.OnClickListener {

    /**
     * Keys of this row's group in list order; only the first three are ever shown.
     */
    private final List<WraperKey> wraperKeys;

    View gate1View;
    View gate2View;
    View gate3View;

    TextView gate1IndexView;
    TextView gate2IndexView;
    TextView gate3IndexView;

    TextView gate1NameView;
    TextView gate2NameView;
    TextView gate3NameView;

    TextView groupNameView;

    public GateViewHolder(View view, List<WraperKey> wraperKeys) {
      this.wraperKeys = wraperKeys;
      gate1View = view.findViewById(R.id.card_item_gate1);
      gate2View = view.findViewById(R.id.card_item_gate2);
      gate3View = view.findViewById(R.id.card_item_gate3);

      gate1IndexView = view.findViewById(R.id.card_item_gate1_index);
      gate2IndexView = view.findViewById(R.id.card_item_gate2_index);
      gate3IndexView = view.findViewById(R.id.card_item_gate3_index);

      gate1NameView = view.findViewById(R.id.card_item_gate1_name);
      gate2NameView = view.findViewById(R.id.card_item_gate2_name);
      gate3NameView = view.findViewById(R.id.card_item_gate3_name);

      groupNameView = view.findViewById(R.id.card_item_group_name);

      gate1View.setOnClickListener(this);
      gate2View.setOnClickListener(this);
      gate3View.setOnClickListener(this);
    }

    public void update() {
      // A null or empty group leaves the row exactly as inflated.
      if (wraperKeys == null || wraperKeys.isEmpty())
        return;

      gate1View.setVisibility(View.VISIBLE);
      gate2View.setVisibility(View.VISIBLE);
      gate3View.setVisibility(View.VISIBLE);

      // One key hides slots two and three, two keys hide slot three, and three or more fill all
      // three slots, with keys past the third not shown.
      if (wraperKeys.size() == 1){
        gate1NameView.setText(wraperKeys.get(0).getName() + "");
        gate2View.setVisibility(View.GONE);
        gate3View.setVisibility(View.GONE);
      } else if (wraperKeys.size() == 2){
        gate1NameView.setText(wraperKeys.get(0).getName() + "");
        gate2NameView.setText(wraperKeys.get(1).getName() + "");
        gate3View.setVisibility(View.GONE);
      } else {
        gate1NameView.setText(wraperKeys.get(0).getName() + "");
        gate2NameView.setText(wraperKeys.get(1).getName() + "");
        gate3NameView.setText(wraperKeys.get(2).getName() + "");
      }



      // The first key decides for the whole card: a groupId above zero means grouped, and its
      // groupName labels the card.
      KeyBean key = wraperKeys.get(0).getKey();
      if (key.groupId > 0) {
        if (wraperKeys.size() == 1){
          // The index is remoteSort padded to two digits, so 3 shows as 03 and 12 as 12.
          gate1IndexView.setText(String.format("%02d", wraperKeys.get(0).getKey().remoteSort));
        } else if(wraperKeys.size() == 2){
          gate1IndexView.setText(String.format("%02d", wraperKeys.get(0).getKey().remoteSort));
          gate2IndexView.setText(String.format("%02d", wraperKeys.get(1).getKey().remoteSort));
        } else {
          gate1IndexView.setText(String.format("%02d", wraperKeys.get(0).getKey().remoteSort));
          gate2IndexView.setText(String.format("%02d", wraperKeys.get(1).getKey().remoteSort));
          gate3IndexView.setText(String.format("%02d", wraperKeys.get(2).getKey().remoteSort));
        }

        groupNameView.setText(key.groupName);
      } else {
        // Ungrouped cards show the not_have_group text and hide all three index labels.
        groupNameView.setText(mContext.getText(R.string.not_have_group));

        gate1IndexView.setVisibility(View.GONE);
        gate2IndexView.setVisibility(View.GONE);
        gate3IndexView.setVisibility(View.GONE);
      }

    }

    @Override public void onClick(View v) {
      WraperKey key = null;
      // The tapped slot's view id picks key 0, 1 or 2; any other id falls back to the first key.
      switch (v.getId()) {
        case R.id.card_item_gate1:
          key = wraperKeys.get(0);
          break;
        case R.id.card_item_gate2:
          key = wraperKeys.get(1);
          break;
        case R.id.card_item_gate3:
          key = wraperKeys.get(2);
          break;
        default:
          key = wraperKeys.get(0);
          break;
      }
      Intent intent = new Intent("open_door");
      intent.setPackage(mContext.getPackageName());
      intent.putExtra("wraperKey", key.setOpenMode(1));
      mContext.sendBroadcast(intent);
      Analytics.onEvent(TerminusApplication.getInstance(), "Click_Main_More_key", "点击OPEN");


    }
  }
}
