/*
 * Draws four concentric radar rings and places one icon view per found Bluetooth device on a
 * separate parent layout, choosing the ring from the device's rssi. updateCenter() must run after
 * layout to set the centre and ring radii, and setFatherLayout() must run before any device is
 * added or the view is reset. addDevice() skips devices already placed, inflates an icon and
 * searches for a free point on the ring on the io scheduler. It then adds the icon on the main
 * thread with a scale-in animation, whose end clears the searching flag and notifies the listener.
 * Clicking an icon stops the search and opens a pairing dialog.
 */
package com.dorsario.lock.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.lock.key.KeyPairDialog;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.lite.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class SearchKeyRadarView extends FrameLayout {

    private static String TAG = "SearchKeyRadarView";
    private Paint mPaint;
    /**
     * Holds each placement subscription so destory() can cancel pending ones; once unsubscribed,
     * RxJava's CompositeSubscription unsubscribes anything added later, so no further device is
     * placed.
     */
    rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private Animation scaleInAnimation;
    /**
     * Static, so shared by every instance: init() replaces them with the key pair image's size,
     * initCircleRadii() may shrink them on small screens, and destory() restores 200 and 100.
     * isPositionValid uses them as edge margins.
     */
    private static int radarWidth = 200;
    private static int radarHeight = 100;

    public SearchKeyRadarView(Context context) {
        super(context);
        init(context);
    }

    public SearchKeyRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchKeyRadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(context.getResources().getColor(R.color.common_dark));
        mPaint.setTextSize(16 * getContext().getResources().getDisplayMetrics().density);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no bitmap is allocated; outWidth and outHeight are
        // copied into the static margins at the end of init().
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_radar_key_pair_big, options);
        scaleInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_in);
        scaleInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The same Animation object is started on every placed icon, so this runs when a
                // placed icon finishes scaling in.
                searching = false;
                if (deviceAddEndListener != null) {
                    deviceAddEndListener.onDeviceAddEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        radarWidth = options.outWidth;
        radarHeight = options.outHeight;
    }

    private void initCircleRadii() {
        // Radii are computed once, and baseRadius 0 means not yet. If this runs before the view
        // has a height, the radii are built from a zero centre and kept.
        if (baseRadius == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getContext().getResources(), R.drawable.default_avatar_l, options);
            // The space between the avatar's edge and 90% of centerY is split into four steps, so
            // the outer ring lands near 0.9 × centerY. Example: centerY 800 and avatar width 200
            // give (720 − 100) / 4 = 155, base 255, and radii 255, 410, 565, 720.
            int addition = (centerY * 9 / 10 - options.outWidth / 2) / 4;
            // Below 1280 in the second dimension from getScreenSize, the margins scale down from
            // 150 × 70; 960 gives 112 × 52.
            if (DensityUtils.getScreenSize(getContext())[1] < 1280) {
                radarWidth = 150;
                radarHeight = 70;
                radarWidth = radarWidth * DensityUtils.getScreenSize(getContext())[1] / 1280;
                radarHeight = radarHeight * DensityUtils.getScreenSize(getContext())[1] / 1280;
            }
            baseRadius = options.outWidth / 2 + addition;
            circleRadii[0] = baseRadius;
            for (int i = 1; i < 4; i++) {
                circleRadii[i] = baseRadius + addition * i;
            }
        }
    }

    public void updateCenter() {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        initCircleRadii();
        invalidate();
    }

    private int baseRadius;

    /**
     * Reads the status bar height through reflection on the internal dimen class and returns 0
     * when any step throws.
     */
    private int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    private int centerX;
    private int centerY;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until updateCenter() has set a non-zero centre; each ring takes its
        // colour from the same index of circleColorRes.
        if (centerX != 0) {
            for (int i = 0; i < circleRadii.length; i++) {
                mPaint.setColor(getContext().getResources().getColor(circleColorRes[i]));
                canvas.drawCircle(centerX, centerY, circleRadii[i], mPaint);
            }
        }
    }

    /**
     * Unlike stopSearch(), this also removes every placed icon from the parent layout.
     */
    public void resetAll() {
        radarItems.clear();
        parentLayout.removeAllViews();
        if (currentView != null) currentView.clearAnimation();
        scaleInAnimation.cancel();
        searching = false;
    }

    /**
     * Placed icons stay on screen but are forgotten, so containsDevice() no longer sees them and
     * the same device can be added again.
     */
    public void stopSearch() {
        radarItems.clear();
        if (currentView != null) currentView.clearAnimation();
        scaleInAnimation.cancel();
        searching = false;
    }

    private ViewGroup parentLayout;

    public void setFatherLayout(ViewGroup layout) {
        this.parentLayout = layout;
    }

    /**
     * Also restores the static margins shared with other instances and drops the add-end listener.
     */
    public void destory() {
        radarItems.clear();
        parentLayout.removeAllViews();
        radarWidth = 200;
        radarHeight = 100;
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        deviceAddEndListener = null;
    }

    public void addDevice(DeviceBean deviceBean) {
        final List<RadarItem> syncedRadarItems = Collections.synchronizedList(new LinkedList<RadarItem>());
        RadarItem radarItem = new RadarItem();
        radarItem.device = deviceBean;
        // Only devices already placed are checked, using DeviceBean.equals; one whose search is
        // still running is not in radarItems yet.
        if (!containsDevice(deviceBean)) {
            searching = true;
            int index = getSignalLevel(deviceBean);
            radarItem.index = index;
            // A zero radius means the rings are not ready; the background search then sleeps 500
            // ms before reading them, and still returns null if the radius is 0.
            final boolean hasAnimate = circleRadii[index] == 0;
            if (hasAnimate) {
                invalidate();
            }
            // findPositionDelayed and placeView read the view kept in this call's radarItem.
            radarItem.view = createItemView(deviceBean);
            currentView = radarItem.view;

            // find a free spot in the background, then place the view on the main thread
            rx.Observable s = RequestHelper
                    .fromCallable(() -> findPositionDelayed(hasAnimate, radarItem))
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            // The result is [x, y], or null when the ring has no radius, in which case placeView
            // adds nothing.
            subscriptions.add(s.subscribe(list -> placeView(radarItem, deviceBean, index, (List) list)));

        }
    }

    private View currentView;
    /**
     * Reset at the start of each search; it lets findPosition switch rings at most twice.
     */
    private int retryCount = 0;

    private boolean containsDevice(DeviceBean deviceBean) {
        for (RadarItem item : radarItems) {
            if (item.device != null && item.device.equals(deviceBean)) return true;
        }
        return false;
    }

    private List findPositionDelayed(boolean hasAnimate, RadarItem radarItem) throws InterruptedException {
        retryCount = 0;
        if (hasAnimate) {
            Thread.sleep(500);
        }
        return findPosition(radarItem.view, radarItem);
    }

    public interface OnDeviceAddEndListener {
        public void onDeviceAddEnd();
    }

    private OnDeviceAddEndListener deviceAddEndListener;

    public void setDeviceAddEndListener(OnDeviceAddEndListener deviceAddEndListener) {
        this.deviceAddEndListener = deviceAddEndListener;
    }

    private View createItemView(DeviceBean deviceBean) {
        // Inflated without a parent; placeView attaches it to the parent layout once a position is
        // found.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ll_key_item_layout, null);
        TextView tvNumber = (TextView) view.findViewById(R.id.tv_key_number);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_key_icon);
        int iconRes = getDeviceIconRes(deviceBean, getSignalLevel(deviceBean));
        iv.setImageResource(iconRes);
        tvNumber.setText(deviceBean.bluetoothName);
        view.setTag(deviceBean);
        view.setOnClickListener(this::onItemClicked);
        return view;
    }

    final void onItemClicked(View view) {
        stopSearch();
        DeviceBean deviceBean = (DeviceBean) view.getTag();
        // The context must be a CommonFragmentActivity, since its fragment manager shows the
        // dialog.
        KeyPairDialog.showPairDialog(((CommonFragmentActivity) getContext()).getFragmentManager(), deviceBean, false);

    }

    final void placeView(final RadarItem radarItem, final DeviceBean deviceBean, final int index, final List list) {
        final View currentView = radarItem.view;
        if (list != null) {
            // A view that already has a parent is not added a second time.
            if (currentView.getParent() == null) {
                int keyX = (int) list.get(0);
                int keyY = (int) list.get(1);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Margins are offset by half the measured size so the icon's centre sits on the
                // chosen point.
                params.topMargin = keyY - (measureView(currentView)[1] / 2);
                params.leftMargin = keyX - (measureView(currentView)[0] / 2);
                parentLayout.addView(currentView, params);
                currentView.startAnimation(scaleInAnimation);
                // The centre and half sizes stored here are what isPositionValid compares later
                // icons against.
                radarItem.x = keyX;
                radarItem.y = keyY;
                radarItem.halfWidth = (measureView(currentView)[0] / 2);
                radarItem.halfHeight = measureView(currentView)[1] / 2;
                radarItems.add(radarItem);
            }
        }
    }

    public boolean isSearching() {
        return searching;
    }

    private boolean searching = false;


    /**
     * Placement record for one icon; equals matches on x and y only, and compare treats every pair
     * as equal.
     */
    class RadarItem implements Comparator {
        DeviceBean device;
        View view;
        public int index;
        public int x;
        public int y;
        public int halfWidth;
        public int halfHeight;

        @Override
        public int compare(Object lhs, Object rhs) {
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null) {
                if (obj instanceof RadarItem) {
                    RadarItem other = (RadarItem) obj;
                    return other.x == this.x && other.y == this.y;
                }
            }
            return false;
        }
    }

    private int getSignalLevel(DeviceBean deviceBean) {
        int signalLevel = 0;
        // Thresholds map rssi to ring index: under 80 is 0, under 95 is 1, under 110 is 2, and
        // anything else is 3; for example, 100 gives ring 2.
        if (deviceBean.rssi < 80) {
            signalLevel = 0;
        } else if (deviceBean.rssi < 95) {
            signalLevel = 1;
        } else if (deviceBean.rssi < 110) {
            signalLevel = 2;
        } else {
            signalLevel = 3;
        }
        return signalLevel;
    }

    private int getDeviceIconRes(DeviceBean deviceBean, int signalLevel) {
        // VILLAGE_PUBLIC reuses the COMPANY icons, and any type not listed falls through to the
        // "other" icons.
        int iconRes = R.drawable.ic_device_gate;
        if (deviceBean.deviceType == DeviceBean.KeyType.COMPANY) {
            if (deviceBean.isBounded) {
                iconRes = R.drawable.company_door_pair_icon;
            } else {
                iconRes = R.drawable.ic_device_gate;
            }
        } else if (deviceBean.deviceType == DeviceBean.KeyType.FAMILY) {
            if (deviceBean.isBounded) {
                iconRes = R.drawable.family_door_pair_icon;
            } else {
                iconRes = R.drawable.family_door_icon;
            }
        } else if (deviceBean.deviceType == DeviceBean.KeyType.VILLAGE) {
            if (deviceBean.isBounded) {
                iconRes = R.drawable.village_door_pair_icon;
            } else {
                iconRes = R.drawable.village_door_icon;
            }
        } else if (deviceBean.deviceType == DeviceBean.KeyType.DISUO) {
            if (deviceBean.isBounded) {
                iconRes = R.drawable.ds_door_pair_icon;
            } else {
                iconRes = R.drawable.ds_door_icon;
            }
        } else if (deviceBean.deviceType == DeviceBean.KeyType.VILLAGE_PUBLIC) {
            if (deviceBean.isBounded) {
                iconRes = R.drawable.company_door_pair_icon;
            } else {
                iconRes = R.drawable.ic_device_gate;
            }
        } else if (deviceBean.deviceType == DeviceBean.KeyType.HOTEL) {
            if (deviceBean.isBounded) {
                iconRes = R.drawable.hotel_door_pair_icon;
            } else {
                iconRes = R.drawable.ic_device_hotel;
            }
        } else if (deviceBean.deviceType == DeviceBean.KeyType.ELEVATOR_IN) {
            if (deviceBean.isBounded) {
                iconRes = R.drawable.elevator_door_pair_icon;
            } else {
                iconRes = R.drawable.ic_device_elevator;
            }
        } else if (deviceBean.deviceType == DeviceBean.KeyType.TAlk) {
            if (deviceBean.isBounded) {
                iconRes = R.drawable.talk_door_pair_icon;
            } else {
                iconRes = R.drawable.ic_device_talk;
            }
        } else {
            if (deviceBean.isBounded) {
                iconRes = R.drawable.other_door_pair_icon;
            } else {
                iconRes = R.drawable.ic_device_other;

            }
        }
        return iconRes;
    }

    private int circleColorRes[] = {R.color.circle_100_percent_transparent, R.color.circle_70_percent_transparent,
            R.color.circle_50_percent_transparent, R.color.circle_20_percent_transparent
    };
    /**
     * Ring radii by index, all 0 until initCircleRadii() runs; circleColorRes gives the matching
     * colours.
     */
    private int circleRadii[] = new int[4];

    /**
     * 首先按照圆形的算法随机找出可以放置的点
     * 第二步判断是否在视图范围内
     * 第三步判断是否和其他icon有重合区域
     * 第四步将icon放在该圆的的-1 0 或+1范围中
     */
    private List<RadarItem> radarItems = new ArrayList<>();

    private int[] measureView(View view) {
        // UNSPECIFIED specs give the view's natural size regardless of any parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        return new int[]{width, height};
    }

    private List<Integer> findPosition(View view, RadarItem radarItem) {
        List<Integer> positions = null;
        int halfWidth = measureView(view)[0] / 2;
        int halfHeight = measureView(view)[1] / 2;

        int radius = circleRadii[radarItem.index];
        if (radius == 0) return positions;
        Random random = new Random();

        int centerX = SearchKeyRadarView.this.centerX;
        int centerY = SearchKeyRadarView.this.centerY;

        // x is random in [centre − r, centre + r), and y is put on the top or bottom half of the
        // ring at that x. Example: r 200 and dx 120 give 40000 − 14400 = 25600, so y is centreY ±
        // 160.
        int x = centerX + random.nextInt(radius * 2) - radius;
        double radio = radius * radius * 1.0 - Math.abs(x - centerX) * Math.abs(x - centerX) * 1.0;

        int y;
        if (random.nextInt(2) == 1) {
            y = centerY + (int) Math.sqrt(radio);
        } else {
            y = centerY - (int) Math.sqrt(radio);
        }
        // A copy of the placed items is checked, so items added on the main thread during the loop
        // do not affect this search.
        ArrayList<RadarItem> allReallyItems = new ArrayList<>();
        allReallyItems.addAll(radarItems);
        int i = 1000;
        while (!isPositionValid(radarItem.index, x, y, halfWidth, halfHeight, allReallyItems)) {
            if (i < 0) break;
            x = centerX + random.nextInt(radius * 2) - radius;
            radio = radius * radius * 1.0 - Math.abs(x - centerX) * Math.abs(x - centerX) * 1.0;

            if (random.nextInt(2) == 1) {
                y = centerY + (int) Math.sqrt(radio);
            } else {
                y = centerY - (int) Math.sqrt(radio);
            }
            i--;
        }
        // After the tries run out, the item moves one ring outward, or inward from ring 3, and
        // searches again; after two such moves the last candidate is returned even if it overlaps.
        if (i < 0 && retryCount <= 1) {
            retryCount += 1;
            if (radarItem.index < 3) {
                radarItem.index += 1;
            } else {
                radarItem.index -= 1;
            }
            return findPosition(view, radarItem);
        }
        positions = new ArrayList<>();
        positions.add(x);
        positions.add(y);

        return positions;
    }

    private boolean isPositionValid(int index, int x, int y, int halfWidth, int halfHeight, ArrayList<RadarItem> allReallyItems) {
        // Points closer to an edge than half the static margin are rejected; centerX * 2 and
        // centerY * 2 stand for the view's width and height.
        if (x < radarWidth / 2 || x > centerX * 2 - radarWidth / 2 || y < radarHeight / 2 || y > centerY * 2 - radarHeight / 2)
            return false;
        for (RadarItem item : allReallyItems) {
            // Overlap is tested only against icons on the same ring, treating each icon as a
            // rectangle built from its centre and half sizes.
            if (index == item.index) {
                if (Math.abs(item.x - x) < item.halfWidth + halfWidth && Math.abs(item.y - y) < item.halfHeight + halfHeight) {
                    return false;
                }
            }
        }
        return true;
    }

    public int getMaxCircleRadius() {

        // The outermost ring's radius, 0 until the radii are computed.
        return circleRadii[circleRadii.length - 1];

    }

}
