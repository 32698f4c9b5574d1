/*
 * Shows a bottom action sheet with two share options in a two-column grid. The constructor sizes
 * the window, builds the options, binds them through the inner adapter and logs a display event. A
 * tap on an enabled option reports its type to the listener and then dismisses the dialog. While
 * drawing a row, bindIcon may relabel or disable the first option depending on role, village type
 * and house admin status, so that option's enabled flag depends on its row having been drawn.
 */
package com.dorsario.lock.key;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.List;

public class ShareToDialog
  extends Dialog
  implements View.OnClickListener
{
  
  private View rootView;
  
  private GridView gridView;
  
  private ShareTypeListener listener;
  
  private ShareOptionAdapter adapter;
  
  private List<ShareOption> options;
  
  private HouseBean house;
  
  private VillageBean village;
  
  private int role;
  
  public ShareToDialog(Context context, ShareTypeListener listener, int role, HouseBean house, VillageBean village)
  {
    super(context, R.style.MyWidget_ActionSheet);
    this.listener = listener;
    this.house = house;
    this.village = village;
    this.role = role;
    Window dialogWindow = getWindow();
    // Clearing the decor padding lets the sheet reach the screen edges.
    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    // 80 is Gravity.BOTTOM, -1 is MATCH_PARENT and -2 is WRAP_CONTENT: a full-width sheet pinned
    // to the bottom and only as tall as its content.
    lp.gravity = 80;
    lp.width = -1;
    lp.height = -2;
    dialogWindow.setAttributes(lp);
    setCanceledOnTouchOutside(true);
    setContentView(R.layout.layout_share_to);
    this.rootView = findViewById(R.id.root_view);
    this.rootView.setOnClickListener(this);
    this.gridView = ((GridView)findViewById(R.id.share_grid_view));
    this.gridView.setNumColumns(2);
    this.adapter = new ShareOptionAdapter(getContext());
    // createOptions also assigns this.options itself, so both assignments hold the same list.
    this.options = createOptions();
    this.adapter.setData(this.options);
    this.gridView.setAdapter(this.adapter);
    this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        ShareToDialog.ShareOption option = (ShareToDialog.ShareOption)ShareToDialog.this.options.get(position);
        // A disabled option ignores the tap and leaves the dialog open.
        if (option.enabled)
        {
          ShareToDialog.this.listener.onShareTypeSelected(option.type);
          ShareToDialog.this.dismiss();
        }
      }
    });
    Analytics.onEvent(getContext(), "Click_Share_Event", "展现");
  }
  
  private List<ShareOption> createOptions()
  {
    this.options = new ArrayList();
    // Only type 0 can be relabelled or disabled by bindIcon; type 1 always gets the visitor icon
    // and stays enabled.
    this.options.add(new ShareOption(0, "家人分享", "长期钥匙"));
    this.options.add(new ShareOption(1, "访客分享", "临时钥匙"));
    return this.options;
  }
  
  public void onClick(View v) {

  }
  
  public static abstract interface ShareTypeListener
  {
    public abstract void onShareTypeSelected(int paramInt);
  }
  
  private class ShareOptionAdapter
    extends BaseListAdapter<ShareToDialog.ShareOption>
  {
    private final LayoutInflater inflater;
    
    public ShareOptionAdapter(Context context)
    {
      this.inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      if (convertView == null) {
        // Inflates only when there is no recycled view; a reused view keeps whatever icon it had
        // until bindIcon sets a new one.
        convertView = this.inflater.inflate(R.layout.layout_key_share_option_item, null);
      }
      ShareToDialog.ShareOption option = (ShareOption)this.items.get(position);
      bindIcon(option, (ImageView)convertView.findViewById(R.id.iv_icon));
      TextView tvLine1 = (TextView)convertView.findViewById(R.id.tv_line_1);
      TextView tvLine2 = (TextView)convertView.findViewById(R.id.tv_line_2);
      convertView.findViewById(R.id.view_separator);
      tvLine1.setText(option.line1);
      tvLine2.setText(option.line2);
      return convertView;
    }
    
    private void bindIcon(ShareToDialog.ShareOption option,ImageView icon)
    {
      if (option.type == 0)
      {
        // Role 0 always shows the home icon and keeps the option enabled; any role other than 0 or
        // 1 sets no icon at all.
        if (role == 0)
        {
          icon.setImageResource(R.drawable.ic_home);
        }
        else if (role==1)
        {
          // When role is 1, village must be non-null, or this dereference throws.
          if(ShareToDialog.this.village.type==2)
          {
            // The new label is written into the option itself, so it persists across redraws.
            option.line1="员工分享";
            if (isHouseAdmin())
            {
              icon.setImageResource(R.drawable.ic_staff);
            }
            else
            {
              icon.setImageResource(R.drawable.ic_staff_disabled);
              // Nothing here sets enabled back to true once it is cleared.
              option.enabled = false;
            }
          }
          else
          {
            if (isHouseAdmin())
            {
              icon.setImageResource(R.drawable.ic_home);
            }
            else
            {
              icon.setImageResource(R.drawable.ic_home_disabled);
              option.enabled = false;
            }
          }
        }
      }
      else {
        icon.setImageResource(R.drawable.ic_visitor);
      }
    }
    
    private boolean isHouseAdmin()
    {
      // For example, a null house gives false, and isAdmin true with HouseAuthType "1" gives
      // false; only an admin with "0" passes, and the constant-first equals also tolerates a null
      // HouseAuthType.
      return (ShareToDialog.this.house != null) && (ShareToDialog.this.house.isAdmin) && ("0".equals(ShareToDialog.this.house.HouseAuthType));
    }
  }
  
  private class ShareOption
  {
    public int type;
    public String line1;
    public String line2;
    public boolean enabled = true;
    
    public ShareOption(int type, String line1, String line2) {
      this.type = type;
      this.line1 = line1;
      this.line2 = line2;
    }
  }
}
