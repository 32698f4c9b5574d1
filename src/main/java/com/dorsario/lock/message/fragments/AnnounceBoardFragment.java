/*
 * Shows the items that MainActivity hands over (messages, announcements and banners) as a
 * swipeable pager of cards over a dimmed backdrop. Pages are built on demand by the inner adapter.
 * Each page that becomes selected is recorded in one of three sets by item type, and those sets
 * are saved, and their messages marked read, when the view is destroyed. Dismissal goes through
 * dismiss(), which either removes the fragment at once or runs the slide-out animation first, and
 * a flag keeps it from running twice. Voice cards drive the shared AudioPlayerManager and run
 * their own countdown timer.
 */
package com.dorsario.lock.message.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.doraemon.audio.OnPlayListener;
import com.bumptech.glide.Glide;
import com.nineoldandroids.view.ViewHelper;
import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.util.FileUtils;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.component.base.BackClickListener;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.MessageDbHelper;
import com.dorsario.lock.db.dao.DBAnnounce;
import com.dorsario.lock.db.dao.DBBanner;
import com.dorsario.lock.db.dao.DBMessage;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.message.MessageSyncManager;
import com.dorsario.lock.message.event.AnnounceMessage;
import com.dorsario.lock.user.UserInfo;
import com.dorsario.lock.utils.AudioPlayerManager;
import com.dorsario.lock.utils.TimeFormatter;
import com.dorsario.lock.views.pageindicator.CirclePageIndicator;
import com.dorsario.lock.webkit.WebViewFragment;

import pl.droidsonroids.gif.GifDrawable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * 通告面板
 */
public class AnnounceBoardFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, BackClickListener {

    private View dimView;
    private ViewPager mPager;
    private CirclePageIndicator pageIndicator;
    private int mPageMargin;
    private float leftMarginRatio;
    private float rightMarginRatio;
    private boolean isExiting;

    /**
     * Items in display order, taken from MainActivity in onCreate; the pager position indexes
     * straight into this list.
     */
    private List<Object> mMessages;
    /**
     * Sets of the items the user has actually paged to, filled by trackItem and null until the
     * first item of that type is seen; as hash sets they hold each item once, however often its
     * page is revisited.
     */
    private Set<DBMessage> messages;
    private Set<DBBanner> banners;
    private Set<DBAnnounce> announces;
    /**
     * GIF drawables currently on screen, kept so onDestroyView can recycle the ones that
     * destroyItem has not already released.
     */
    private List<GifDrawable> gifDrawables = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 当没有需要展示的内容时，直接返回
        mMessages = ((MainActivity)getActivity()).getAnnounceList();
        // An empty list removes the fragment at once, without the animation, since there is no
        // view yet to animate.
        if (mMessages == null || mMessages.size() == 0) {
            dismiss(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_announce_board, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dimView = view.findViewById(R.id.view_dim);
        mPager = (ViewPager) view.findViewById(R.id.view_pager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        // Keeps two pages on each side of the current one alive, so the neighbours that peek in
        // from the edges are already laid out.
        mPager.setOffscreenPageLimit(2);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A quarter of the width left over beside one card. For example, a 1080 px screen with an
        // 800 px card and a 40 px margin gives (1080 - 800 - 40) / 4 = 60.
        mPageMargin = (metrics.widthPixels
                - getResources().getDimensionPixelOffset(R.dimen.item_board_width)
                - getResources().getDimensionPixelOffset(R.dimen.item_board_page_margin))
                / 4;
        // A negative margin of twice that value pulls neighbouring pages into the padded edges, so
        // the side cards show partly behind the current one. The transformer relies on this value
        // when it computes its ratios.
        mPager.setPageMargin(-mPageMargin * 2);
        // Without turning clipping off, the pages drawn in the padding area would be cut off.
        mPager.setClipToPadding(false);
        mPager.setPadding(mPageMargin, 0, mPageMargin, 0);
        mPager.setAdapter(new AnnounceLoader(getActivity()));
        mPager.setPageTransformer(true, mPageTransformer);
        pageIndicator.setViewPager(mPager);
        // The listener is registered on the indicator rather than the pager because the indicator
        // takes over the pager's page-change callbacks and forwards them.
        pageIndicator.setOnPageChangeListener(this);
        dimView.setOnClickListener(this);

        // onPageSelected is not fired for the page shown first, so that page is recorded here.
        // An empty list has no first page, and the fragment is already being removed.
        if (mMessages != null && mMessages.size() > 0) {
            trackItem(0);
        }
        fadeIn();

        // 收到这些事件时关闭公告板
        subscribeEvent(UserInfo.class, this::onUserEvent);
        subscribeEvent(AnnounceMessage.class, this::onMessageEvent);
    }

    /**
     * Any user-info event closes the board through the activity's back handling, which reaches
     * onBackClick.
     */
    void onUserEvent(UserInfo info) {
        getActivity().onBackPressed();
    }

    final void onMessageEvent(AnnounceMessage message) {
        getActivity().onBackPressed();
    }

    private void fadeIn() {
        // Fill-after keeps the dim view and the card container at their final animated state
        // rather than snapping back.
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_in);
        fadeIn.setFillAfter(true);
        dimView.startAnimation(fadeIn);
        Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_bottom_in);
        slideIn.setFillAfter(true);
        ((View)mPager.getParent()).startAnimation(slideIn);
    }

    private void fadeOut() {
        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_out);
        fadeOut.setFillAfter(true);
        dimView.startAnimation(fadeOut);
        final View parent = (View) mPager.getParent();
        // Moves the card container by absolute deltas, from its top offset down to the fragment's
        // full height, so it slides out below the screen.
        TranslateAnimation slideOut = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, parent.getTop(),
                Animation.ABSOLUTE, getView().getHeight());
        slideOut.setDuration(getResources().getInteger(R.integer.animation_duration));
        slideOut.setFillAfter(true);
        ((View)mPager.getParent()).startAnimation(slideOut);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fragment is removed only after the slide finishes, so the animation is not
                // cut short.
                removeFragment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The dim backdrop is the only view registered here, so a tap outside the cards dismisses
        // the board with the animation.
        switch (view.getId()) {
            case R.id.view_dim:
                dismiss(true);
                break;
        }
    }

    @Override
    public void onStop() {
        // Stops any voice message still playing once the board is no longer visible.
        AudioPlayerManager.getInstance().stop();
        super.onStop();
    }

    private void removeFragment() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.remove(this);
        // Allowing state loss lets the removal go through even if it runs after the activity has
        // saved its state, for example when an animation ends late.
        ft.commitAllowingStateLoss();
    }

    private void dismiss(boolean animated) {
        // isExiting blocks a second dismissal while the slide-out is running. The non-animated
        // path does not set it, because removal is immediate.
        if (!isExiting) {
            if (animated) {
                isExiting = true;
                // Posts the animation to the UI thread, so dismiss can be called from callbacks
                // that may run on other threads.
                getActivity().runOnUiThread(this::hideAnimated);
            } else {
                removeFragment();
            }
        }
    }

    final void hideAnimated() {
        fadeOut();
    }

    @Override
    public boolean onBackClick() {
        // 退出公告板时清空公告列表
        ((MainActivity)getActivity()).setAnnounceList(null);
        dismiss(true);
        // Returning true tells the caller that the back press was consumed here.
        return true;
    }

    @Override
    public void onDestroyView() {
        // Recycles the native GIF memory for every drawable that destroyItem has not already
        // released.
        for (GifDrawable drawable : gifDrawables) {
            if (!drawable.isRecycled()) {
                drawable.recycle();
            }
        }
        // Passes the three viewed sets to MessageSyncManager as they are, so any type that was
        // never viewed is passed as null.
        MessageSyncManager.getInstance().saveMessages(banners, messages, announces);
        // Read flags are written on a background scheduler, and only when there are viewed
        // messages and the user is logged in.
        if (messages != null && messages.size() > 0 && UserSession.isLoggedIn(getContext())) {
            rx.Observable.create(this::markMessagesRead)
                    .subscribeOn(SchedulerProvider.background())
                    .subscribe();
        }
        Analytics.onEvent(getActivity(), "View_Voice_Message", "播放语音留言");
        super.onDestroyView();
    }

    void markMessagesRead(rx.Subscriber subscriber) {
        MessageDbHelper.markRead(messages);
    }

    @Override
    public void onPageScrolled(int loc, float ratio, int offset) {
    }

    @Override
    public void onPageSelected(int loc) {
        trackItem(loc);
    }

    /**
     * Sorts the item at a position into its type's set, creating the set lazily. Items of any
     * other type are ignored.
     */
    private void trackItem(int loc) {
        Object message = mMessages.get(loc);
        if (message instanceof DBMessage) {
            if (messages == null) {
                messages = new HashSet<>();
            }
            messages.add((DBMessage) message);
        } else if (message instanceof DBAnnounce) {
            if (announces == null) {
                announces = new HashSet<>();
            }
            announces.add((DBAnnounce) message);
        } else if (message instanceof DBBanner) {
            if (banners == null) {
                banners = new HashSet<>();
            }
            banners.add((DBBanner) message);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // 根据页面位置缩放页面，并调整遮罩的透明度
    private ViewPager.PageTransformer mPageTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View view, float loc) {
            // Every page created by the adapter carries a BaseViewHolder tag, and the cover
            // overlay and page index come from it.
            BaseViewHolder holder = (BaseViewHolder) view.getTag();
            float dim = 0;
            float scale;
            // Pages more than one page away are drawn at 85% with dim 0, which makes the cover
            // fully opaque.
            if (loc < -1) {
                scale = 0.85f;
            } else if (loc <= 1) {
                float xLoc;
                float origin = 1;
                // Positions within ±0.001 count as centred, giving xLoc 0, scale 1, dim 1 and a
                // transparent cover.
                if (loc < -0.001f) {
                    if (leftMarginRatio == 0) {
                        // The ratio is computed once, from the first page measured. Continuing the
                        // 60 px example with a 960 px page: efMargin = -120 - 60 = -180, so
                        // leftMarginRatio = 0.1875.
                        int efMargin = mPager.getPageMargin() - mPageMargin;
                        leftMarginRatio = Math.abs((float) efMargin / view.getWidth());
                    }
                    // This stretches loc by 1/(1 - ratio). With ratio 0.1875 and loc -0.5, xLoc is
                    // about -0.615, which gives scale 0.908, dim 0.385 and cover alpha 0.615. The
                    // value is clamped at -1.
                    xLoc = loc * leftMarginRatio / (1 - leftMarginRatio) + loc;
                    xLoc = Math.max(-1, xLoc);
                    origin += xLoc;
                } else if (loc > 0.001f) {
                    if (rightMarginRatio == 0) {
                        // For the same 960 px page, rightMarginRatio = 60 / 960 = 0.0625.
                        rightMarginRatio = (float) mPageMargin / view.getWidth();
                    }
                    xLoc = loc;
                    // A page after the current item is stretched like the left side (loc 0.5 gives
                    // about 0.533). The current item itself, while moving right, is shifted by the
                    // ratio and clamped at 0, so it stays fully sized for the first 0.0625 of
                    // travel.
                    if (holder.index > mPager.getCurrentItem()) {
                        xLoc += loc * rightMarginRatio / (1 - rightMarginRatio);
                    } else {
                        xLoc -= rightMarginRatio;
                    }
                    xLoc = Math.max(0, xLoc);
                    origin -= xLoc;
                } else {
                    xLoc = 0;
                }
                // Scale runs linearly from 1 at the centre down to 0.85 at a distance of one page.
                scale = 0.85f + (1 - 0.85f) * (1 - Math.abs(xLoc));
                dim = Math.max(0, origin);
            } else {
                scale = 0.85f;
            }
            ViewHelper.setScaleX(view, scale);
            ViewHelper.setScaleY(view, scale);
            // A higher dim value makes the cover more transparent, so the card nearest the centre
            // shows most clearly.
            ViewHelper.setAlpha(holder.coverDim, 1 - dim);
        }
    };

    /**
     * Builds one card per item on demand, and uses the card view itself as the page key.
     */
    class AnnounceLoader extends PagerAdapter {
        private LayoutInflater mInflater;
        private com.bumptech.glide.load.Transformation<Bitmap> avatarTransform;
        private int itemWidth, itemHeight;

        AnnounceLoader(Context context) {
            mInflater = LayoutInflater.from(context);
            // Crops sender avatars to a circle.
            avatarTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(context);
            // The card's pixel size, used as the download size for GIF banners.
            itemWidth = context.getResources().getDimensionPixelSize(R.dimen.item_board_width);
            itemHeight = context.getResources().getDimensionPixelSize(R.dimen.item_board_height);
        }

        @Override
        public int getCount() {
            return mMessages == null ? 0 : mMessages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            View child = null;
            Object object = mMessages.get(index);
            // Message type 2 inflates a voice card and type 0 a text card. Both share the sender,
            // avatar and time binding that follows.
            if (object instanceof DBMessage) {
                MessageViewHolder holder = null;
                DBMessage message = (DBMessage) object;
                switch (message.getMessageType()) {
                    case 2: { // 语音
                        child = mInflater.inflate(R.layout.item_board_audio, null, false);
                        AnnounceFinisher finisher = new AnnounceFinisher(child);
                        holder = finisher;
                        AudioPlayerManager playerManager = AudioPlayerManager.getInstance();
                        // A recreated voice card shows the playing state if the shared player is
                        // already playing this card's file.
                        if (playerManager.isPlaying()
                                && playerManager.isCurUrl(message.getFileUrl())) {
                            finisher.startVoiceAnim();
                        } else {
                            finisher.stopVoiceAnim();
                        }
                        long seconds = message.getDurationSecond();
                        finisher.timeText2.setText(getResources().getString(
                                R.string.record_time, seconds) + "s");
                        // The countdown starts from the full duration. handleMessage decrements it
                        // and resets it here when playback ends.
                        finisher.remainingSeconds = seconds;
                        finisher.durationSeconds = seconds;
                        break;
                    }
                    case 0: { // 文字
                        child = mInflater.inflate(R.layout.item_board_text, null, false);
                        TextViewHolder finisher = new TextViewHolder(child);
                        holder = finisher;
                        finisher.contentText.setText(message.getText());
                        break;
                    }
                }

                holder.index = index;
                holder.data = object;
                child.setTag(holder);

                // The sender is looked up in the local user table. Without a record, the card
                // shows the default avatar and an empty name.
                DBUser user = (DBUser) DaoManager.getInstance(getActivity()).getUserDao()
                        .load(message.getFromUserId());
                if (user == null) {
                    holder.avatarView.setImageResource(R.drawable.default_avatar_l);
                    holder.nameText.setText(null);
                } else {
                    Glide.with(AnnounceBoardFragment.this)
                            .load(user.getAvatar())
                            .bitmapTransform(avatarTransform)
                            .placeholder(R.drawable.default_avatar_l)
                            .error(R.drawable.default_avatar_l)
                            .into(holder.avatarView);
                    holder.nameText.setText(MessageDbHelper.getDisplayName(user));
                }
                // The creation time is multiplied by 1000L in long arithmetic before it is
                // formatted.
                holder.timeText.setText(TimeFormatter.formatTime(
                        mInflater.getContext(),
                        message.getCreateTime() * 1000L, false));
            } else if (object instanceof DBAnnounce) {
                child = mInflater.inflate(R.layout.item_board_announce, null, false);
                AnnounceViewHolder holder = new AnnounceViewHolder(child);
                holder.index = index;
                holder.data = object;
                child.setTag(holder);
                DBAnnounce banner = (DBAnnounce) object;
                holder.contentText.setText(banner.getContent());
                holder.timeText.setText(TimeFormatter.formatTime(
                        mInflater.getContext(), banner.getInsertTime() * 1000L, true));
            } else {
                child = mInflater.inflate(R.layout.item_board_banner, null, false);
                AnnounceListener holder = new AnnounceListener(child);
                holder.index = index;
                holder.data = object;
                child.setTag(holder);
                // GIF banners are downloaded and decoded off the main thread, and the result or
                // error is delivered to the two handlers. Other images load directly through
                // Glide.
                if (isGifUrl(((DBBanner)object).getImageUrl())) {
                    subscribe(RequestHelper.fromCallable(() -> loadGifDrawable(object)),
                            drawable -> showGifBanner(holder, drawable),
                            error -> showBannerError(holder, error));
                } else {
                    Glide.with(AnnounceBoardFragment.this)
                            .load(((DBBanner)object).getImageUrl())
                            .into(holder.bannerImage);
                }
            }
            container.addView(child);
            return child;
        }

        /**
         * Blocks until Glide has downloaded the file at card size, then decodes it as an animated
         * GIF, so it must not run on the main thread.
         */
        final GifDrawable loadGifDrawable(Object object)
                throws InterruptedException, ExecutionException, IOException {
            File file = (File) Glide.with(AnnounceBoardFragment.this)
                    .load(((DBBanner)object).getImageUrl())
                    .downloadOnly(itemWidth, itemHeight)
                    .get();
            return new GifDrawable(file);
        }

        void showGifBanner(AnnounceListener holder, GifDrawable drawable) {
            holder.bannerImage.setImageDrawable(drawable);
            // Recording the drawable here lets destroyItem or onDestroyView recycle it later.
            gifDrawables.add(drawable);
            holder.progressBar.setVisibility(View.GONE);
        }

        /**
         * Shows the default banner and hides the spinner when the GIF fails to load.
         */
        static void showBannerError(AnnounceListener holder, Throwable error) {
            holder.bannerImage.setImageResource(R.drawable.default_banner);
            holder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            // Only banner cards hold GIF drawables, so only their tags need releasing before the
            // view leaves the pager.
            if (view.getTag() != null && view.getTag() instanceof AnnounceListener) {
                releaseBannerImage((AnnounceListener)view.getTag());
            }
            container.removeView(view);
        }
    }

    private void releaseBannerImage(AnnounceListener holder) {
        if (holder != null) {
            ImageView imageView = holder.bannerImage;
            Drawable drawable = imageView.getDrawable();
            // The ImageView is cleared before recycling so it never draws a recycled drawable.
            // Removing the drawable from the list keeps onDestroyView from recycling it a second
            // time.
            imageView.setImageDrawable(null);
            if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable)drawable;
                if (!gifDrawable.isRecycled()) {
                    gifDrawable.recycle();
                }
                gifDrawables.remove(gifDrawable);
            }
        }
    }

    private boolean isGifUrl(String url) {
        String extension = FileUtils.getFileExtension(url);
        // The file extension is compared case-insensitively, so ".GIF" also counts.
        return "gif".equalsIgnoreCase(extension);
    }

    /**
     * Shared page tag. index is compared with the current item by the transformer, data holds the
     * bound item, and coverDim is the overlay whose alpha the transformer sets.
     */
    private static class BaseViewHolder {
        int index;
        Object data;
        View coverDim;

        BaseViewHolder(View view) {
            coverDim = view.findViewById(R.id.view_cover_dim);
        }
    }

    private static class AnnounceViewHolder extends BaseViewHolder {
        TextView timeText;
        TextView contentText;

        AnnounceViewHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            contentText = (TextView) view.findViewById(R.id.tv_content);
        }
    }

    private static class MessageViewHolder extends BaseViewHolder {
        ImageView avatarView;
        TextView nameText;
        TextView timeText;

        MessageViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_user_avatar);
            nameText = (TextView) view.findViewById(R.id.tv_user_name);
            timeText = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    private static class TextViewHolder extends MessageViewHolder {
        TextView contentText;

        TextViewHolder(View view) {
            super(view);
            contentText = (TextView) view.findViewById(R.id.tv_content);
        }
    }

    /**
     * Holder for banner cards. A tap on the image opens the banner's URI in a web view, but only
     * when that URI is non-empty.
     */
    static class AnnounceListener extends BaseViewHolder implements View.OnClickListener {
        private ImageView bannerImage;
        private ProgressBar progressBar;

        AnnounceListener(View view) {
            super(view);
            bannerImage = (ImageView) view.findViewById(R.id.iv_banner);
            bannerImage.setOnClickListener(this);
            progressBar = (ProgressBar) view.findViewById(R.id.pic_progress);
        }

        @Override
        public void onClick(View view) {
            DBBanner banner = (DBBanner) data;
            if (!TextUtils.isEmpty(banner.getUri())) {
                WebViewFragment.open(banner.getUri(), bannerImage.getContext());
            }
        }
    }

    /**
     * Holder for voice cards. It drives the shared audio player, toggles a two-sided waveform
     * animation and counts down the remaining seconds once per second through its own handler.
     */
    static class AnnounceFinisher extends MessageViewHolder
            implements View.OnClickListener, OnPlayListener, MessageHandler.MessageCallback {

        private AnimationDrawable leftAnim;
        private AnimationDrawable rightAnim;

        ImageView leftAnimView;
        ImageView rightAnimView;
        Button playButton;
        TextView timeText2;
        boolean isIdle = true;
        MessageHandler timerHandler;

        long remainingSeconds;
        long durationSeconds;

        AnnounceFinisher(View view) {
            super(view);
            leftAnimView = (ImageView) view.findViewById(R.id.iv_anim_view_left);
            rightAnimView = (ImageView) view.findViewById(R.id.iv_anim_view_right);
            playButton = (Button) view.findViewById(R.id.btn_play);
            timeText2 = (TextView) view.findViewById(R.id.tv_audio_time);
            playButton.setOnClickListener(this);
            timerHandler = new MessageHandler(this);
        }

        /**
         * Loads the two animations only on first use. Each side gets its own getDrawable result.
         */
        private void ensureAnimations() {
            if (leftAnim == null) {
                leftAnim = (AnimationDrawable) playButton.getResources()
                        .getDrawable(R.drawable.anim_inbox_voice_record);
                rightAnim = (AnimationDrawable) playButton.getResources()
                        .getDrawable(R.drawable.anim_inbox_voice_record);
            }
        }

        void startVoiceAnim() {
            playButton.setBackgroundResource(R.drawable.audio_inbox_pause_normal);
            ensureAnimations();
            leftAnimView.setImageDrawable(leftAnim);
            rightAnimView.setImageDrawable(rightAnim);
            leftAnim.start();
            rightAnim.start();
        }

        void stopVoiceAnim() {
            playButton.setBackgroundResource(R.drawable.audio_inbox_play_normal);
            leftAnimView.setImageResource(R.drawable.inbox_record_anim_1);
            rightAnimView.setImageResource(R.drawable.inbox_record_anim_1);
            // The null checks matter because instantiateItem can call this before startVoiceAnim
            // has ever loaded the animations.
            if (leftAnim != null && leftAnim.isRunning()) {
                leftAnim.stop();
            }
            if (rightAnim != null && rightAnim.isRunning()) {
                rightAnim.stop();
            }
        }

        @Override
        public void onClick(View v) {
            AudioPlayerManager playerManager = AudioPlayerManager.getInstance();
            String fileUrl = ((DBMessage)data).getFileUrl();
            // Tapping the file that is already loaded and started toggles between pause and
            // resume. Tapping a different file first stops whatever is playing, then starts this
            // one.
            if (playerManager.getCurUrl() != null && playerManager.getCurUrl().equals(fileUrl)) {
                if (playerManager.hasStarted()) {
                    if (playerManager.isPlaying()) {
                        playerManager.pause(fileUrl);
                    } else {
                        playerManager.resume(fileUrl);
                    }
                    return;
                }
            } else { // 是否存在播放另一个音频文件
                if (playerManager.isPlaying()) {
                    playerManager.stop();
                }
            }
            // 一秒内禁用播放按钮
            playButton.setEnabled(false);
            playButton.postDelayed(this::enablePlayButton, 1000);
            playerManager.play(((DBMessage)data).getFileUrl(), this);
            Analytics.onEvent(v.getContext(), "View_Voice_Message", "播放语音留言");
        }

        final void enablePlayButton() {
            playButton.setEnabled(true);
        }

        @Override
        public void onRequestStart(String s) {
        }

        @Override
        public void onRequestFinsh(String s, int i) {
        }

        @Override
        public void onPlayStateListener(String s, int state) {
            switch (state) {
                case 1:
                case 5: {
                    // Each reported start state (1 or 5) or stop state (2, 3 or 6) flips isIdle,
                    // so the timer runs while playback is active. For example, isIdle starts as
                    // true and becomes false on the first start.
                    isIdle = !isIdle;
                    updateTimer();
                    startVoiceAnim();
                    break;
                }
                case 2:
                case 3:
                case 6: {
                    isIdle = !isIdle;
                    updateTimer();
                    stopVoiceAnim();
                    break;
                }
            }
        }

        @Override
        public void onProgressListener(String s, int i, int i1) {
        }

        @Override
        public void onPlayErrorListener(String s, int i, String s1) {
            // The application context is used because this holder keeps no reference to the
            // fragment.
            ToastUtils.show(TerminusApplication.getInstance().getString(R.string.audio_play_err),
                    TerminusApplication.getInstance());
        }

        private void updateTimer() {
            if (isIdle) {
                // Stopping only removes the pending tick. remainingSeconds keeps its value, so a
                // resumed countdown carries on where it stopped.
                timerHandler.removeMessages(0);
            } else {
                timerHandler.sendEmptyMessageDelayed(0, 0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // With a 3 s message, the first tick shows "2s", then "1s" and "0s" a second apart.
            // The next tick reaches -1, restores "3s" and the full duration, and does not schedule
            // another tick.
            remainingSeconds--;
            if (remainingSeconds == -1) {
                timeText2.setText(durationSeconds + "s");
                remainingSeconds = durationSeconds;
            } else {
                timeText2.setText(remainingSeconds + "s");
                // 延时加载下一次更新
                timerHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }
}
