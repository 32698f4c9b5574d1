/*
 * Shows one category of keys as a card: a header whose colours, icon and shape depend on the
 * section's category, a list of the section's keys, and an optional position line. The constructor
 * inflates the layout, styles it and installs an adapter, then updateSection fills the list. Gate
 * sections use a GateCardAdapter behind a list header and receive grouped keys asynchronously;
 * other categories use a CardAdapter updated directly. Each refresh also starts a background
 * position lookup, and the position line stays invisible until showPosition or hidePositionOnError
 * sets it.
 */
package com.dorsario.lock.pass.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.pass.adapter.CardAdapter;
import com.dorsario.lock.pass.adapter.GateCardAdapter;
import com.dorsario.lock.pass.domain.KeyCategory;
import com.dorsario.lock.pass.domain.SectionWrapKeys;
import com.dorsario.lock.pass.domain.WraperKey;
import com.dorsario.lock.pass.scan.KeyGroupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class KeyCardView extends FrameLayout {

    private SectionWrapKeys sectionKeys;
    private TextView categoryNameView;
    private LinearLayout categoryRoot;
    private TextView positionText;
    private ImageView categoryIcon;
    private ListView keyListView;
    private final Context mContext;
    private ImageView positionIcon;
    private LinearLayout positionLayout;
    /**
     * Holds the position lookup in flight; loadPositionDesc starts a new one only when this is
     * null or finished.
     */
    private Subscription positionSubscription;
    /**
     * Holds the grouped-key load for gate cards; while it runs, further updates start no new load.
     */
    private Subscription sectionSubscription;

    public LinearLayout categoryRootLayout;
    private ImageView shapeView;

    /**
     * Styling ends in setupAdapter, so a new card already has its adapter, its first list refresh
     * and its first position lookup started.
     */
    public KeyCardView(Context context, SectionWrapKeys sectionKeys) {
        super(context);
        this.mContext = context;
        this.sectionKeys = sectionKeys;
        init();
        applyCategoryStyle();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.key_card_item_layout, this, true);
        shapeView = (ImageView) findViewById(R.id.key_card_item_shape);
        categoryNameView = (TextView) findViewById(R.id.key_category_name);
        categoryRoot = (LinearLayout) findViewById(R.id.key_category_root);
        positionText = (TextView) findViewById(R.id.key_position);
        categoryIcon = (ImageView) findViewById(R.id.key_category_icon);
        keyListView = (ListView) findViewById(R.id.key_listview);
        positionIcon = (ImageView) findViewById(R.id.key_position_iv);
        positionLayout = (LinearLayout) findViewById(R.id.key_position_layout);
        categoryRootLayout = (LinearLayout) findViewById(R.id.key_category_root);
    }

    private void applyCategoryStyle() {
        int categoryTitleColor;
        int categoryBgColor;
        int categoryIconDrawable;
        // Default icon background; ACCESS, ELEVATOR, DSLOCK and the default branch replace it, and
        // HOME and GATE keep it.
        int categoryIconBgColor = R.drawable.card_key_bg_white;

        // HOME and GATE get dark text on white. ACCESS gets white on blue. ELEVATOR, DSLOCK and
        // any other category get white on violet and differ only in icon.
        switch (getCategory()) {
            case HOME:
                categoryTitleColor = getResources().getColor(R.color.dark_gray);
                categoryBgColor = getResources().getColor(R.color.card_key_color_white);
                categoryIconDrawable = R.drawable.card_icon_men_dark;

                shapeView.setImageResource(R.drawable.pass_shape_white);
                break;
            case GATE:
                categoryTitleColor = getResources().getColor(R.color.dark_gray);
                categoryBgColor = getResources().getColor(R.color.card_key_color_white);
                categoryIconDrawable = R.drawable.card_icon_gate_dark;
                shapeView.setImageResource(R.drawable.pass_shape_white);
                break;
            case ACCESS:
                categoryTitleColor = getResources().getColor(R.color.white);
                categoryBgColor = getResources().getColor(R.color.card_key_color_blue);
                categoryIconBgColor = R.drawable.card_key_bg_blue;
                categoryIconDrawable = R.drawable.card_icon_village_tran;
                shapeView.setImageResource(R.drawable.pass_shape_blue);
                break;
            case ELEVATOR:
                categoryTitleColor = getResources().getColor(R.color.white);
                categoryBgColor = getResources().getColor(R.color.card_key_color_violet);
                categoryIconDrawable = R.drawable.card_icon_tk_tran;

                shapeView.setImageResource(R.drawable.pass_shape_violet);
                categoryIconBgColor = R.drawable.card_key_bg_violet;
                break;
            case DSLOCK:
                categoryTitleColor = getResources().getColor(R.color.white);
                categoryBgColor = getResources().getColor(R.color.card_key_color_violet);
                categoryIconDrawable = R.drawable.card_icon_ds_tran;
                shapeView.setImageResource(R.drawable.pass_shape_violet);
                categoryIconBgColor = R.drawable.card_key_bg_violet;
                break;
            default:
                categoryTitleColor = getResources().getColor(R.color.white);
                categoryBgColor = getResources().getColor(R.color.card_key_color_violet);
                categoryIconDrawable = R.drawable.card_icon_men_tran;
                shapeView.setImageResource(R.drawable.pass_shape_violet);
                categoryIconBgColor = R.drawable.card_key_bg_violet;
                break;
        }
        categoryNameView.setTextColor(categoryTitleColor);
        positionText.setTextColor(categoryTitleColor);

        categoryRoot.setBackgroundResource(categoryIconBgColor);
        categoryIcon.setImageResource(categoryIconDrawable);
        // Only the dark-title categories, HOME and GATE, tint the position icon, because the test
        // compares against the resolved white colour.
        if (categoryTitleColor != getResources().getColor(R.color.white)) {
            positionIcon.setColorFilter(mContext.getResources().getColor(R.color.news_one_level));
        }
        categoryNameView.setText(sectionKeys.getDesc(mContext));
        // Hidden but still taking space until showPosition switches it to VISIBLE or GONE.
        positionLayout.setVisibility(View.INVISIBLE);
        ColorStateList colorStateList = ColorStateList.valueOf(categoryBgColor);
        // Above API 21 the icon background is tinted. At 21 and below, a GradientDrawable with a
        // corner radius equal to the title height gives a rounded fill in the category colour.
        if (Build.VERSION.SDK_INT > 21) {
            ViewCompat.setBackgroundTintList(categoryIcon, colorStateList);
        } else {
            int height = getResources().getDimensionPixelSize(R.dimen.card_title_height);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(categoryBgColor);
            drawable.setCornerRadius(height);
            categoryIcon.setBackgroundDrawable(drawable);
        }

        setupAdapter();
    }

    /**
     * Gate cards get a GateCardAdapter and a header that cannot be selected; because a header
     * exists, ListView wraps the adapter in a HeaderViewListAdapter, which updateSection checks
     * for. Other categories get a CardAdapter that starts empty.
     */
    private void setupAdapter() {
        BaseAdapter adapter;
        if (sectionKeys.getCategory() == KeyCategory.GATE) {
            adapter = new GateCardAdapter(new ArrayList<List<WraperKey>>(new ArrayList<List<WraperKey>>()), getContext());
            View header = LayoutInflater.from(getContext()).inflate(R.layout.card_gate_list_header, keyListView, false);
            keyListView.addHeaderView(header, null, false);
        } else {
            adapter = new CardAdapter(new ArrayList<WraperKey>(), getContext());
        }
        keyListView.setAdapter(adapter);
        // The adapter is set by now, so updateSection takes its refresh path instead of calling
        // setupAdapter again.
        updateSection(sectionKeys);
    }


    private void loadPositionDesc() {
        // Only one lookup at a time: while an earlier one is unfinished, this call starts nothing.
        if (positionSubscription == null || positionSubscription.isUnsubscribed()) {
            // The lookup runs on the io scheduler; its result or error is handled on the main
            // thread.
            positionSubscription = RequestHelper
                    .fromCallable(PositionDescCallable.create(this))
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(KeyCardStringAction.create(this), KeyCardErrorAction.create(this));
        }
    }

    final void showPosition(String position) {
        // Gate cards never show the position line, and null or empty text also hides it.
        if ((!TextUtils.isEmpty(position) && sectionKeys.getCategory() != KeyCategory.GATE)) {
            positionLayout.setVisibility(View.VISIBLE);
            positionText.setText(position);
        } else {
            positionLayout.setVisibility(View.GONE);
        }
    }

    final void hidePositionOnError(Throwable error) {
        positionLayout.setVisibility(View.GONE);
    }

    // Returns the village name when all remote keys of the section belong to a single village.
    final String getPositionDesc() {
        String ret = null;
        // Walks the deepCopy result of the section's keys. Local keys and DSLOCK or HOME keys are
        // skipped, and every other key costs one database lookup.
        List<WraperKey> keys = sectionKeys.deepCopy().getWraperKeys();
        Map<String, VillageBean> villages = new HashMap<String, VillageBean>();
        for(WraperKey key : keys) {
            if (key.isLocalKey() || key.getCategory() == KeyCategory.DSLOCK || key.getCategory() == KeyCategory.HOME) {
                continue;
            }
            KeyBean k = key.getKey();
            VillageBean v = LockKeyDatabase.getInstance().findVillageByKey(k);
            if (v != null) {
                // Keyed by village id, so several keys in the same village count once.
                villages.put(v.id, v);
            }
        }
        if (villages.isEmpty()) {
            return ret;
        }
        // Example: keys in villages A, A and B give two entries and null; keys only in A give A's
        // name. Keys whose village is not found are ignored.
        if (villages.size() == 1) {
            for(Iterator<VillageBean> v = villages.values().iterator(); v.hasNext();) {
                ret = v.next().name;
                break;
            }
        }
        return ret;
    }

    public void updateSection(SectionWrapKeys sectionKeys) {
        this.sectionKeys = sectionKeys;
        // Null only before any adapter is set; setupAdapter then installs one and calls back here.
        if (keyListView.getAdapter() == null) {
            setupAdapter();
        } else {
            // Every refresh also restarts the position lookup unless one is still running.
            loadPositionDesc();
            // Gate cards reach this branch because their header makes ListView return a
            // HeaderViewListAdapter; the real adapter is read through getWrappedAdapter.
            if (keyListView.getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) keyListView.getAdapter();
                if (headerAdapter.getWrappedAdapter() == null) {
                    ((CardAdapter) headerAdapter.getWrappedAdapter()).updateKeys(sectionKeys.getWraperKeys());
                } else {
                    if (headerAdapter.getWrappedAdapter() instanceof GateCardAdapter) {
                        GateCardAdapter gateAdapter = (GateCardAdapter) headerAdapter.getWrappedAdapter();
                        if (sectionSubscription == null || sectionSubscription.isUnsubscribed()) {
                            // Grouping is loaded asynchronously and handed to the gate adapter; a
                            // refresh that arrives while a load is in flight starts nothing new.
                            sectionSubscription = KeyGroupHelper.loadGroupedKeysAsync(sectionKeys)
                                    .subscribe(CardListConsumer.create(gateAdapter), ErrorStackPrinter.getInstance());
                        }
                    } else {
                        ((CardAdapter) headerAdapter.getWrappedAdapter()).updateKeys(sectionKeys.getWraperKeys());
                    }
                }
            } else if (keyListView.getAdapter() instanceof GateCardAdapter) {
                GateCardAdapter gateAdapter = (GateCardAdapter) keyListView.getAdapter();
                if (sectionSubscription == null || sectionSubscription.isUnsubscribed()) {
                    sectionSubscription = KeyGroupHelper.loadGroupedKeysAsync(sectionKeys)
                            .subscribe(CardListSubscriber.create(gateAdapter), StackTracePrinter.getInstance());
                }
            } else {
                ((CardAdapter) keyListView.getAdapter()).updateKeys(sectionKeys.getWraperKeys());
            }
        }
    }

    public SectionWrapKeys getSectionWrapKeys() {
        return sectionKeys;
    }
    public KeyCategory getCategory() {
        return sectionKeys.getCategory();
    }
}
