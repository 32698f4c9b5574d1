/*
 * Third step of the setup flow: it fetches the server's default labels, shows them as bubbles that
 * can be selected, and sends the ids of the selected ones. Each fetched label becomes a BubbleItem
 * whose size comes from its label size and the screen width. Selection callbacks recolor the
 * bubble and add it to or remove it from selectedLabels. Commit joins the ids with commas, and on
 * success it opens MainActivity and finishes.
 */
package com.dorsario.lock.user.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.analytics.AnalyticsEvents;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.BubbleLayout;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.config.DefaultConfig;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.LabelService;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.bean.UserInfoBean;
import com.dorsario.lock.user.userinfo.bean.GuideLabelBean;
import com.dorsario.lock.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class GuideLabelUserinfoFragment extends BaseFragment implements View.OnClickListener {

    protected LabelService labelService;

    //抬头
    private AppTitleBar titleBar;
    private View titleBarView;

    private ImageButton backButton;

    //测试气泡
    private BubbleLayout bubbleLayout;

    //被选中的标签
    private List<BubbleLayout.BubbleItem> selectedLabels;

    private HaloButton commitButton;

    /**
     * Opens this step in CommonFragmentActivity with no arguments.
     */
    public static void launch(Context context){
        context.startActivity(CommonFragmentActivity.createIntent(context, null, GuideLabelUserinfoFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_userinfo_guide3, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before any labels load, so buildLabelBubbles and the selection callback can use
        // it.
        selectedLabels = new ArrayList<>();
        labelService = ServiceManager.getInstance().getLabelService();

        titleBar = (AppTitleBar)view.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(0);
        titleBar.setTitle(getString(R.string.user_guess_you));
        titleBar.setTitleTextColor(-1);

        //抬头
        titleBarView = View.inflate(getActivity(), R.layout.title_bar_image_tip,null);
        backButton = (ImageButton)titleBarView.findViewById(R.id.left_title_bar);
        backButton.setImageResource(R.drawable.sesame_house_back);
        //抬头 end
        titleBar.setLeftView(titleBarView,this);

        initViews(view);

    }

    public void initViews(View view) {
        bubbleLayout = (BubbleLayout) view.findViewById(R.id.bubbleLayout);
        commitButton = (HaloButton) view.findViewById(R.id.btn_label_commint);

        commitButton.setOnClickListener(this);
        loadLabels();
    }

    public void loadLabels() {
        showWaiting();

        // The reply list goes to handleLabelsLoaded, and buildLabelBubbles hides the loading shown
        // here.
        sendRequest(labelService.getDefaultLabel("0"),
                this::handleLabelsLoaded
        );

    }

    /**
     * The raw list is treated as a list of GuideLabelBean when passed on.
     */
    final void handleLabelsLoaded(List labels) {
        buildLabelBubbles(labels);
    }

    private void buildLabelBubbles(List<GuideLabelBean> list) {
        hideLoading();
        // Old selections are cleared because they point at items that the new list replaces.
        selectedLabels.clear();
        List<BubbleLayout.BubbleItem> items = new ArrayList<>();
        for (int i=0; i<list.size(); i++){
            GuideLabelBean label = list.get(i);

            BubbleLayout.BubbleItem item = new BubbleLayout.BubbleItem();

            item.setText(label.labelName);
            item.setValue(label.labelsize);

            item.setId(label.id);
            // An isCenter of 1 marks the bubble fixed; any other value sets fixed to false.
            item.setFixed(label.isCenter == 1);

            // These four colors are the two states used by updateLabelSelection: background and
            // icon when unselected, text and label when selected.
            item.setBackgroundColor(Color.argb(77, 249, 249+6, 249+6));
            item.setTextColor(Color.argb(77, 0, 249+6, 249-18));

            item.setIconRes(Color.argb(26, 249, 255, 255));
            item.setLabelRes(Color.argb(26, 0, 249+6, 249-18));

            items.add(item);
        }
        showBubbles(items);
    }

    public void showBubbles(List<BubbleLayout.BubbleItem> items) {
        int cur_w = getResources().getDisplayMetrics().widthPixels;
        int desigW = Math.max(1080, cur_w);
        // Scale from label size to pixels: at 1080 px wide, desigW is 1080 and the ratio is
        // 1080*5400/19440 = 300; at 720 px, desigW stays 1080 and it is 720*5040/19440 ≈ 186.7.
        float widthRatio = cur_w * (desigW*4+cur_w) / (desigW*3.6f*5) ;
        Logger.info("GuideLabelUserinfoFragment", "circleSize = "
                + widthRatio
        );
        bubbleLayout.setAdapter(new BubbleLayout.BubbleAdapter() {
            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public BubbleLayout.BubbleItem createItem(int position, ViewGroup parent) {
                BubbleLayout.BubbleItem item = items.get(position);

                View bubbleView = LayoutInflater.from(getContext()).inflate(
                        R.layout.test_bubble_item, parent, false);

                ViewGroup.LayoutParams layoutParams = bubbleView.getLayoutParams();
               // Each bubble is a square of widthRatio times the label size, rounded to the
               // nearest pixel; for example, a ratio of 300 with a value of 1 gives (int)300.5 =
               // 300.
               layoutParams.width = (int) (widthRatio * item.getValue() + 0.5f);
               layoutParams.height = (int) (widthRatio * item.getValue() + 0.5f);
               bubbleView.setLayoutParams(layoutParams);

                TextView label = (TextView) bubbleView.findViewById(R.id.tv_label);
                label.setText(item.getText());

                item.setView(bubbleView);
                return item;
            }
        });

        // The callback's position indexes the same items list that the adapter was given.
        bubbleLayout.setOnItemSelectionChangeListener((position, selected) -> updateLabelSelection(items, position, selected));
    }

    void updateLabelSelection(List items, int pos, boolean select) {
        BubbleLayout.BubbleItem item = (BubbleLayout.BubbleItem) items.get(pos);
        // The bubble layout's root view is cast to HaloButton, so it must be one.
        HaloButton iconView = (HaloButton) item.getView();
        iconView.setButtonColor(select
                ? item.getTextColor() : item.getBackgroundColor()
        );
        iconView.setHaloColor(select ?
                item.getLabelRes() : item.getIconRes()
        );

        if (select) {
            selectedLabels.add(item);
        } else {
            selectedLabels.remove(item);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_bar:
                getActivity().onBackPressed();
                break;

            case R.id.btn_label_commint:
                //发送给服务器
                Analytics.onEvent(getContext(), AnalyticsEvents.GUIDE_PAGE
                        , AnalyticsEvents.GUIDE_LABEL_COMMIT);
                submitLabels();
                break;
        }
    }


    private void submitLabels() {
        // Joins ids with commas and no trailing comma; for example, selections with ids 3, 7 and 9
        // give "3,7,9", and with none selected the string is empty.
        StringBuilder sb = new StringBuilder();
        for(int i=0,count = selectedLabels.size();i < count;i++) {
            sb.append(selectedLabels.get(i).getId());
            if(i < count - 1) {
                sb.append(",");
            }
        }
        showWaiting();
        sendRequest(labelService.setUserLabel(sb.toString()),
                this::onLabelsSaved
        );
    }

    /**
     * Shows a success toast, posts DefaultConfig, opens MainActivity with extra.change_tab set to
     * 3 and finishes this screen; the loading is hidden last.
     */
    void onLabelsSaved(UserInfoBean ignore) {
        ToastUtils.show(getResources().getString(R.string.user_menu_ok)
                , getContext());
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("extra.change_tab",3);
        EventBusHelper.getDefault().post(new DefaultConfig());
        getActivity().startActivity(intent);
        getActivity().finish();
        hideLoading();
    }
}
