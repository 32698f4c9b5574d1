/*
 * Keeps a local cache of start-screen ad images plus the ad list, and fetches and shows the
 * per-key open-door ad. refreshAdList downloads the list, saves it as ad_list.txt in the cache
 * directory, deletes images no longer listed and downloads missing ones. displayAd later reads
 * that list, from memory or the file, and shows the next cached image in rotation, storing the
 * index in preferences. requestOpenDoorAd needs a loaded list, asks the server for an ad and
 * resolves its image or red-package details on the network thread; showOpenDoorAd then opens a
 * dialog on MainActivity. The adList field is shared by all these paths, and suppressed holds back
 * new dialogs until a shown dialog is destroyed.
 */
package com.dorsario.lock.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.util.DeviceInfo;
import com.dorsario.baselib.util.Storage;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.baselib.network.HttpClientProvider;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.activities.WebGuideActivity;
import com.dorsario.lock.ad.bean.AdBean;
import com.dorsario.lock.ad.bean.OpenDoorAdBean;
import com.dorsario.lock.ad.bean.AdListBean;
import com.dorsario.lock.ad.bean.RedPackageBean;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.login.LoginSuccessEvent;
import com.dorsario.lock.message.event.AnnounceMessage;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.legacy.UserLogoutEvent;
import com.dorsario.lock.utils.GsonHolder;
import com.dorsario.lock.webkit.WebViewFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AdCacheManager {

    private final File adDir;

    private static AdCacheManager instance;

    private Subscription keyAdSubscription;

    private Subscription imageSubscription;

    /**
     * Null until a list is read from ad_list.txt or a refresh succeeds; a failed refresh sets it
     * to an empty bean, so later reads stop falling back to the file.
     */
    private AdListBean adList;

    /**
     * Result of the last open-door request; cleared when a new request starts or a request fails.
     */
    private OpenDoorAdBean pendingOpenDoorAd;

    /**
     * Counts attempts in showOpenDoorAd that found no top activity; reset to 0 on each call.
     */
    int count;

    /**
     * Creates the instance on first use. Because the constructor subscribes to bus events, login
     * and announce handling start only once something has called this.
     */
    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }

        return instance;
    }

    /**
     * Ensures the cache directory exists before any list or image is written. After a login event
     * the list is refreshed with force, skipping the once-a-day check. An announce message cancels
     * any open-door request still in flight.
     */
    private AdCacheManager() {
        adDir = new File(Storage.AD_CACHE_PATH);
        if (!adDir.exists()) {
            adDir.mkdirs();
        }

        EventBusHelper.getInstance()
                .toObservable(LoginSuccessEvent.class)
                .subscribe(this::onLoginSuccess);

        EventBusHelper.getInstance()
                .toObservable(AnnounceMessage.class)
                .subscribe(this::onAnnounceMessage);
    }

    final void onLoginSuccess(LoginSuccessEvent event) {
        refreshAdList(true);
    }

    void onAnnounceMessage(AnnounceMessage event) {
        cancelKeyAdSubscription();
    }

    /**
     * Set while an open-door dialog is up; both dialog fragments set it back to false in
     * onDestroy, and onOpenDoorAd shows nothing while it is true.
     */
    boolean suppressed = false;

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /**
     * Last dialog created by showOpenDoorAd; it is not cleared when that dialog is dismissed.
     */
    DialogFragment dialogFragment = null;

    public DialogFragment getDialogFragment() {
        return dialogFragment;
    }

    /**
     * Unless force is true, runs at most once per calendar day, judged against the time stored
     * after the last successful response. Pipeline: server response, then handleAdListResponse
     * emits each AdBean, then missing images are downloaded one by one. Any error in the chain
     * resets the list through onAdListError.
     */
    public void refreshAdList(boolean force) {
        Context context = TerminusApplication.getInstance();
        long lastCheckStamp = AppPreferences.getLastCheckStartAdIndexTime(context);

        if (!force && TimeUtils.isSameDay(System.currentTimeMillis(), lastCheckStamp)) {
            return;
        }

        // Snapshot of cached images taken before the request; handleAdListResponse uses it to find
        // stale files.
        final File[] ads = adDir.listFiles(AdCacheManager::isJpegFile);
        ServiceManager.getInstance()
                .getCommonService()
                .getUserAdList(0)
                .subscribeOn(SchedulerProvider.network())
                .flatMap(response -> handleAdListResponse(ads, response))
                .filter(bean -> isMissingImage(ads, bean))
                .flatMap(this::downloadAdImage)
                .subscribe(AdCacheManager::onStringSuccess, this::onAdListError);
    }

    static boolean isJpegFile(File dir, String name) {
        return name.endsWith(".jpeg");
    }

    /**
     * Only a successful response records the check time and replaces adList. Stale images are
     * removed by comparing each cached file name against id + ".jpeg" for every listed ad. The
     * whole response is then written to ad_list.txt, and the stream emits the listed ads. An
     * unsuccessful response becomes an error carrying the server's error code.
     */
    Observable<AdBean> handleAdListResponse(File[] ads, ApiResponse<AdListBean> listResponse) {
        if (listResponse.isSuccess()) {
            AppPreferences.recordStartAdIndexCheckTime(TerminusApplication.getInstance());
            adList = listResponse.data;
            if (listResponse.data != null && listResponse.data.ads != null) {
                ArrayList<AdBean> beans = listResponse.data.ads;

                // The same id + ".jpeg" naming is used by downloadAdImage and findNextCachedAd, so
                // a file kept here is one those methods can find.
                ArrayList<String> imageNames = new ArrayList<>();
                for (AdBean bean : beans) {
                    imageNames.add(bean.id + ".jpeg");
                }
                // cached images that are no longer in the list
                Observable.from(ads)
                        .filter(file -> isNotInList(imageNames, file))
                        .subscribe(File::delete);

            }
            FileWriter writer = null;
            Observable<AdBean> ret;
            try {
                writer = new FileWriter(new File(adDir, "ad_list.txt"));
                GsonHolder.getGson().toJson(listResponse.data, writer);
                ret = Observable.from(listResponse.data.ads);
            } catch (Exception e) {
                ret = Observable.error(e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return ret;
        }

        return Observable.error(new Exception("GetUserADList error code: " + listResponse.errorCode));
    }

    static Boolean isNotInList(ArrayList<String> adNameList, File fileItem) {
        return !adNameList.contains(fileItem.getName());
    }

    Boolean isMissingImage(File[] files, AdBean bean) {
        return Arrays.binarySearch(files, new File(adDir, bean + ".jpeg")) < 0;
    }

    /**
     * Saves the image under the id-based name, overwriting any partial file at that path.
     */
    Observable<String> downloadAdImage(AdBean bean) {
        File target = new File(adDir, bean.id + ".jpeg");
        return HttpClientProvider.download(bean.ImageURL, target);
    }

    static void onStringSuccess(String fileName) {
    }

    /**
     * Leaves an empty list in memory and removes the saved file, so displayAd and
     * requestOpenDoorAd find no ads until the next successful refresh.
     */
    final void onAdListError(Throwable throwable) {
        adList = new AdListBean();
        File savedListFile = new File(adDir, "ad_list.txt");
        savedListFile.delete();
    }

    /**
     * Does nothing when there is no list in memory and no ad_list.txt. Otherwise the list is read
     * and the bitmap decoded on the background scheduler, because subscribeOn also covers the
     * earlier map step. The result is delivered on the main thread. The subscription is kept so
     * cancelImageSubscription can stop a pending load.
     */
    public void displayAd(ImageView imageView, AdImageTarget target) {
        final long startMillis = System.currentTimeMillis();

        Observable<AdListBean> adListSource;
        if (adList == null) {
            adListSource = loadAdListFromFile();
        } else {
            adListSource = Observable.just(adList);
        }

        if (adListSource != null) {
            imageSubscription = adListSource
                    .map(this::decodeCurrentAdBitmap)
                    .subscribeOn(SchedulerProvider.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> showLoadedImage(startMillis, imageView, target, bitmap),
                            AdCacheManager::onImageLoadError);
        }
    }

    /**
     * Reads the adList field rather than its argument; readAdList stores into that field, so both
     * sources end up there. Starting one past the stored index, it picks the next ad whose image
     * file exists, decodes it and saves the new index. Example: the stored index is 1 and there
     * are 3 ads, only the third cached; the search lands on index 2, which is decoded and stored.
     * Returns null when no cached image is found.
     */
    Bitmap decodeCurrentAdBitmap(AdListBean adListFromFile) {
        Bitmap bitmap = null;
        Context context = TerminusApplication.getInstance();
        int lastIndex = AppPreferences.getStartAdIndex(context);
        int nextIndex = findNextCachedAd(lastIndex, lastIndex);
        if (nextIndex >= 0) {
            AdBean bean = adList.ads.get(nextIndex);
            String fileName = bean.id + ".jpeg";
            Bitmap temp = BitmapFactory.decodeFile(new File(adDir, fileName).getPath());
            if (temp != null) {
                bitmap = temp;
            }
            AppPreferences.setStartAdIndex(context, nextIndex);
        }
        return bitmap;
    }

    /**
     * Calls the target only after an image was set, passing the ad at the index just stored by
     * decodeCurrentAdBitmap.
     */
    final void showLoadedImage(long startM, ImageView imageView, AdImageTarget target, Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (target != null) {
                target.onAdSelected(adList.ads.get(AppPreferences.getStartAdIndex(TerminusApplication.getInstance())));
            }
        }
    }

    static void onImageLoadError(Throwable throwable) {
    }

    /**
     * Returns null rather than an empty observable when ad_list.txt is absent; both callers check
     * for null.
     */
    private Observable<AdListBean> loadAdListFromFile() {
        File file = new File(adDir, "ad_list.txt");
        if (file.exists()) {
            return Observable.fromCallable(() -> readAdList(file));
        } else {
            return null;
        }
    }

    /**
     * Sets adList as a side effect, so after the first file read later callers use the in-memory
     * list. A missing file throws FileNotFoundException, which the calling stream receives as an
     * error.
     */
    final AdListBean readAdList(File file) throws FileNotFoundException {

        FileReader reader = null;
        try {
            reader = new FileReader(file);
            adList = GsonHolder.getGson().fromJson(reader, AdListBean.class);
            return adList;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Any earlier request is cancelled and its result discarded before a new one starts. With no
     * list at all, no request is made and the announce flow is closed at once. The remaining steps
     * run on the network scheduler, which lets toOpenDoorAd block while loading an image.
     */
    public void requestOpenDoorAd(KeyBean bean) {
        cancelKeyAdSubscription();

        pendingOpenDoorAd = null;

        Observable<AdListBean> adListObservable;
        if (adList == null) {
            adListObservable = loadAdListFromFile();
        } else {
            adListObservable = Observable.just(adList);
        }

        if (adListObservable != null) {
            keyAdSubscription =
                    adListObservable
                            .flatMap(adListBean -> buildKeyAdRequest(bean, adListBean))
                            .map(AdCacheManager::toOpenDoorAd)
                            .subscribeOn(SchedulerProvider.network())
                            .subscribe(this::onOpenDoorAd, this::onOpenDoorAdError);
        } else {
            Activity topActivity = DeviceInfo.getTopActivity();
            if (topActivity != null && topActivity instanceof MainActivity) {
                MainActivity.MainActivityTaskListener listener = ((MainActivity) topActivity).getAnnounceListener();
                if (listener != null) {
                    listener.onAnnounceClosed();
                }
            } else {
                MainActivity.sShowAnnounce = false;
            }
        }
    }

    /**
     * The server is only asked when the list carries a macs field; otherwise the chain errors and
     * onOpenDoorAdError closes the announce flow.
     */
    static Observable<ApiResponse<OpenDoorAdBean>> buildKeyAdRequest(KeyBean keyBean, AdListBean adListBean) {
        if (adListBean != null && adListBean.macs != null) {
            return ServiceManager.getInstance()
                    .getCommonService()
                    .getOpenDoorAd(2, keyBean.id, keyBean.type, keyBean.getNoColonMac());
        }

        return Observable.error(new NullPointerException("userADList: " + adListBean));
    }

    /**
     * A null item.data closes the announce flow and yields null, which onOpenDoorAd accepts
     * without showing anything. Types 1 and 2 parse the details JSON as an AdBean and attach its
     * bitmap. Type 3 attaches a RedPackageBean. Any other type is treated like a missing ad.
     */
    static OpenDoorAdBean toOpenDoorAd(ApiResponse<OpenDoorAdBean> item) {
        OpenDoorAdBean openDoorAd = item.data;
        if (item.data == null) {
            Activity topActivity = DeviceInfo.getTopActivity();
            if (topActivity != null && topActivity instanceof MainActivity) {
                MainActivity.MainActivityTaskListener listener = ((MainActivity) topActivity).getAnnounceListener();
                if (listener != null) {
                    listener.onAnnounceClosed();
                }
            } else {
                if (!MainActivity.sAnnounceShown) {
                    MainActivity.sShowAnnounce = false;
                }
            }

            return null;
        }
        switch (openDoorAd.adType) {
            case 1:
            case 2:
                AdBean adBean = GsonHolder.getGson().fromJson(openDoorAd.details, AdBean.class);
                Bitmap mImgBitmap = null;
                // FutureTarget.get blocks until Glide has loaded the image at the requested width
                // and height. This is acceptable only because the method runs off the main thread.
                FutureTarget<Bitmap> futureTarget = Glide.with(TerminusApplication.getInstance())
                        .load(adBean.ImageURL)
                        .asBitmap()
                        .into(adBean.Width, adBean.Height);
                try {
                    mImgBitmap = futureTarget.get();
                    adBean.mBitmap = mImgBitmap;
                    openDoorAd.extra = adBean;
                } catch (Exception e) {
                    openDoorAd = null;
                }
                break;
            case 3:
                RedPackageBean redBean = GsonHolder.getGson().fromJson(openDoorAd.details, RedPackageBean.class);
                openDoorAd.extra = redBean;
                break;
            default:
                Activity topActivity = DeviceInfo.getTopActivity();
                if (topActivity != null && topActivity instanceof MainActivity) {
                    MainActivity.MainActivityTaskListener listener = ((MainActivity) topActivity).getAnnounceListener();
                    if (listener != null) {
                        listener.onAnnounceClosed();
                    }
                } else {
                    if (!MainActivity.sAnnounceShown) {
                        MainActivity.sShowAnnounce = false;
                    }
                }
                openDoorAd = null;
                break;
        }

        // Only ads that survived the steps above post a UserLogoutEvent on the bus, and only for
        // types 2 and 3.
        if (openDoorAd != null) {
            if (openDoorAd.adType == 2 || openDoorAd.adType == 3) {
                EventBusHelper.getInstance().post(new UserLogoutEvent());
            }
        }
        return openDoorAd;
    }

    /**
     * A resolved ad is stored even while suppressed, but it is only shown when no dialog is
     * currently up.
     */
    final void onOpenDoorAd(OpenDoorAdBean bean) {
        pendingOpenDoorAd = bean;
        if (pendingOpenDoorAd != null && !suppressed) {
            showOpenDoorAd(pendingOpenDoorAd);
        }
    }

    final void onOpenDoorAdError(Throwable throwable) {
        pendingOpenDoorAd = null;
        Activity topActivity = DeviceInfo.getTopActivity();
        if (topActivity != null && topActivity instanceof MainActivity) {
            MainActivity.MainActivityTaskListener listener = ((MainActivity) topActivity).getAnnounceListener();
            if (listener != null) {
                listener.onAnnounceClosed();
            }
        } else {
            MainActivity.sShowAnnounce = false;
        }
    }

    /**
     * Safe to call repeatedly; the field is cleared only when an active subscription was actually
     * cancelled.
     */
    public void cancelKeyAdSubscription() {
        if (keyAdSubscription != null && !keyAdSubscription.isUnsubscribed()) {
            keyAdSubscription.unsubscribe();
            keyAdSubscription = null;
        }
    }

    public void cancelImageSubscription() {
        if (imageSubscription != null && !imageSubscription.isUnsubscribed()) {
            imageSubscription.unsubscribe();
            imageSubscription = null;
        }
    }

    /**
     * startADTime is taken as seconds; without a list the default is 3 seconds, giving 3000.
     */
    public int getStartAdDelayMillis() {
        return (adList != null ? adList.startADTime : 3) * 1000;
    }

    /**
     * Walks the list circularly from one past lastIndex, trying at most size entries. Example: 3
     * ads and lastIndex 1 tries indices 2, 0, then 1. Each entry without a cached file starts a
     * background download, so a later call can find it. Returns -1 for an empty or missing list,
     * or when nothing is cached yet.
     */
    private int findNextCachedAd(final int start, int lastIndex) {
        if (adList != null && adList.ads != null && adList.ads.size() != 0) {
            int adListSize = adList.ads.size();
            int next = lastIndex;
            int tries = 0;
            do {
                next++;
                if (next >= adListSize) {
                    next = 0;
                }
                AdBean it = adList.ads.get(next);
                String imageName = it.id + ".jpeg";
                if (new File(adDir, imageName).exists()) {
                    return next;
                }

                HttpClientProvider.download(it.ImageURL, new File(adDir, imageName))
                        .subscribeOn(SchedulerProvider.network())
                        .subscribe(AdCacheManager::onDeleteResult, AdCacheManager::onListLoadError);

            } while (next != start && ++tries < adListSize);

            return -1;
        } else {
            return -1;
        }
    }

    static void onDeleteResult(String fileName) {
    }

    static void onListLoadError(Throwable throwable) {
    }

    /**
     * Runs on the main looper. If no activity is on top, it retries every 100 ms and gives up when
     * a third look still finds none. On MainActivity it shows the dialog for the ad type and
     * reports the ad event. Over a web guide page or web view, it re-runs itself once that page is
     * destroyed. Any other top activity is finished without another attempt being scheduled here.
     */
    private void showOpenDoorAd(OpenDoorAdBean item) {
        count = 0;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = DeviceInfo.getTopActivity();
                if (topActivity == null) {
                    if (++count > 2) {
                        if (item.extra instanceof RedPackageBean) {
                            return;
                        }
                        return;
                    }
                    handler.postDelayed(this, 100L);
                }
                // Setting suppressed first means results that arrive before the dialog's onDestroy
                // are stored but not shown.
                if (topActivity instanceof MainActivity) {
                    suppressed = true;
                    FragmentManager fm = ((MainActivity) topActivity).getSupportFragmentManager();
                    int adType = item.adType;
                    AdBean adBean = (AdBean) item.extra;
                    // Every type except 3 closes the pending announce listener before the dialog
                    // opens.
                    if (adType != 3) {
                        MainActivity.MainActivityTaskListener listener = ((MainActivity) topActivity).getAnnounceListener();
                        if (listener != null) {
                            listener.onAnnounceClosed();
                        }
                    }

                    switch (adType) {
                        case 1:
                            // The shared tag keeps a second ad or coupon dialog from being added
                            // while one is still attached.
                            if (fm.findFragmentByTag("OpenDoorAdDialogFragment") == null) {
                                dialogFragment = OpenDoorAdDialogFragment.newInstance(adBean);
                                dialogFragment.show(fm, "OpenDoorAdDialogFragment");
                            }
                            break;
                        case 2:
                            if (fm.findFragmentByTag("OpenDoorAdDialogFragment") == null) {
                                dialogFragment = OpenDoorCouponDialogFragment.newInstance(adBean);
                                dialogFragment.show(fm, "OpenDoorAdDialogFragment");

                            }
                            break;
                        default:
                            break;
                    }
                    // The show report passes 0 as its last argument, where the click report in
                    // OpenDoorAdDialogFragment passes 1; failures are ignored.
                    if (!TextUtils.isEmpty(adBean.id)) {
                        ServiceManager.getInstance().getCommonService().reportAdEvent(2, adBean.id, 0)
                                .subscribeOn(SchedulerProvider.network())
                                .subscribe(response -> { }, throwable -> { });
                    }
                } else {
                    if (topActivity != null) {
                        if (topActivity instanceof WebGuideActivity) {
                            // show the ad again once the guide page is gone
                            ((WebGuideActivity) topActivity).setDestroyListener(() -> showOpenDoorAd(item));
                            Log.i("AdManager", "WebGuideActivity isShowing ** : " + topActivity.getClass().getSimpleName());
                        } else if (topActivity instanceof TitleBarFragmentActivity) {
                            final Fragment fragment = ((TitleBarFragmentActivity) topActivity).getFragment();
                            if (fragment instanceof WebViewFragment) {
                                ((WebViewFragment) fragment).setDestroyListener(() -> showOpenDoorAd(item));
                                Log.i("AdManager", "WebViewFragment isShowing ** : " + topActivity.getClass().getSimpleName());
                            } else {
                                Log.i("AdManager", "showDialog finish topActivity : " + topActivity.getClass().getSimpleName());
                                topActivity.finish();
                            }
                        } else {
                            topActivity.finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives the ad whose image displayAd has just placed in the view.
     */
    public interface AdImageTarget {
        void onAdSelected(AdBean bean);
    }
}
