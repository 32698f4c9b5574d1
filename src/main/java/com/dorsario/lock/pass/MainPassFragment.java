/*
 * Hosts the pass screen: a default child fills main_content, and a multi-key child can be laid
 * over it on the back stack and popped again. An "open_door" broadcast, received only between
 * onViewCreated and onDestroyView, opens OpenDoorActivity with the received key. Tab callbacks
 * switch Bluetooth scanning and the OpenDoorManager active flag and post a PassTabEvent. The tag
 * lookups assume onViewCreated has already added the default child, and mHandler carries delayed
 * listener re-registration that is cleared when the tab is left or the view is destroyed.
 */
package com.dorsario.lock.pass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.tab.TabListener;
import com.dorsario.lock.key.TerminusBluetoothScanner;
import com.dorsario.lock.key.opendoor.OpenDoorManager;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.library.scan.BluetoothScanner;
import com.dorsario.lock.message.event.AnnounceMessage;
import com.dorsario.lock.pass.domain.PassTabEvent;
import com.dorsario.lock.pass.scan.ScanDeviceManager;
import com.dorsario.lock.user.UserInfo;

/**
 * 主tab上的fragment
 */
public class MainPassFragment extends BaseFragment implements TabListener {

    private static final String TAG = "MainPassFragment";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "open-door event received");
            onOpenDoorEvent(intent);
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler;

    public MainPassFragment() {
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_main_pass, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.main_content, Fragment.instantiate(getContext(), "com.dorsario.lock.pass.DefaultPassFragment"), "DefaultPassFragment")
                .commit();
        // Paired with the unregister call in onDestroyView; unregistering a receiver that was
        // never registered throws, so the two must stay matched.
        getContext().registerReceiver(receiver, new IntentFilter("open_door"));
        // Any UserInfo event closes the multi-key overlay.
        subscribeEvent(UserInfo.class, this::onUserAction);
    }

    private final Runnable refreshRunnable = this::popMultiKeyIfExpired;

    final void popMultiKeyIfExpired() {

        // Example: a last open at 1,000,000 ms gives a deadline of 1,015,000 ms. At or after that
        // instant the overlay is popped; before it, nothing happens.
        long deadline = OpenDoorManager.getInstance(getContext()).getLastOpenTime() + 15000L;

        if (System.currentTimeMillis() >= deadline) {
            popMultiKeyPassFragment();
        }
    }

    final void onUserAction(UserInfo userInfo) {
        popMultiKeyPassFragment();
    }

    @Override
    public void onDestroyView() {
        // Tears down the shared scan manager with the view, then drops the receiver and any
        // pending handler work.
        ScanDeviceManager.getInstance(getContext()).destroy();
        super.onDestroyView();
        getContext().unregisterReceiver(receiver);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only once the fragment is added and visible, and resumes the default child by hand
        // only when no multi-key overlay is present.
        if (isVisibleToUser && isAdded()) {
            Log.d(TAG, "setUserVisibleHint:  entry count:" + getChildFragmentManager().getBackStackEntryCount());
            if (getChildFragmentManager().findFragmentByTag("MultiKeyPassFragment") == null) {
                DefaultPassFragment defaultPassFragment = (DefaultPassFragment) getChildFragmentManager().findFragmentByTag("DefaultPassFragment");
                if (defaultPassFragment != null) {
                    defaultPassFragment.onResume();
                }
            }
        }
    }

    /**
     * Registers the default child's key listener only while no multi-key overlay exists;
     * startDefaultPassScan below does the reverse and unregisters it.
     */
    public void stopDefaultPassScan() {
        Fragment fgMultikey = getChildFragmentManager().findFragmentByTag("MultiKeyPassFragment");
        if (fgMultikey == null) {
            DefaultPassFragment defaultPassFragment = (DefaultPassFragment) getChildFragmentManager().findFragmentByTag("DefaultPassFragment");
            if (defaultPassFragment != null) {
                defaultPassFragment.registerKeyListener();
            }
        }
    }
    public void startDefaultPassScan() {
        Fragment fgMultikey = getChildFragmentManager().findFragmentByTag("MultiKeyPassFragment");
        if (fgMultikey == null) {
            DefaultPassFragment defaultPassFragment = (DefaultPassFragment) getChildFragmentManager().findFragmentByTag("DefaultPassFragment");
            if (defaultPassFragment != null) {
                defaultPassFragment.unregisterKeyListener();
            }
        }
    }

    public void showMultiKeyPassFragment() {
        Log.e(TAG,"showMultiKeyPassFragment entry count:" + getChildFragmentManager().getBackStackEntryCount());

        // repeat is set only when an existing overlay is both visible and resumed; nothing is
        // committed then, so repeated calls do not stack copies.
        boolean repeat = false;

        Fragment fg = getChildFragmentManager().findFragmentByTag("MultiKeyPassFragment");
        if (fg != null) {
            if (fg.isVisible() && fg.isResumed()) {
                repeat = true;
                Log.e(TAG,"showMultiKeyPassFragment repeat show");
            } else {
                Log.e(TAG,"showMultiKeyPassFragment remove duplicate");
            }
        }

        if (!repeat) {
            // Any stale overlay is removed and the new one added in one transaction, and
            // addToBackStack lets popMultiKeyPassFragment undo it. commitAllowingStateLoss lets
            // this run even after state is saved, but the change is then not restored.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (fg != null) {
                transaction.remove(fg);
            }
            transaction.add(R.id.main_content, Fragment.instantiate(getContext(), "com.dorsario.lock.pass.MultiKeyPassFragment"), "MultiKeyPassFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();

        }
    }

    public void popMultiKeyPassFragment() {
        Log.e(TAG,"popMultiKeyPassFragment entry count:" + getChildFragmentManager().getBackStackEntryCount());


        try {
            // Pops synchronously so the default child is on top before its listener is
            // re-registered. An empty back stack just returns false, and exceptions, such as one
            // thrown after state is saved, are printed while the rest still runs.
            getChildFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DefaultPassFragment defaultPassFragment = (DefaultPassFragment) getChildFragmentManager().findFragmentByTag("DefaultPassFragment");

        if (defaultPassFragment != null) {
            // Re-registers after 100 ms; if the tab is left or the view is destroyed first,
            // mHandler is cleared and the post is dropped.
            mHandler.postDelayed(defaultPassFragment::registerKeyListener, 100);
        }
    }

    public void refreshDefaultPassFragment() {
        Fragment fg = getChildFragmentManager().findFragmentByTag("DefaultPassFragment");
        if (fg != null) {
            ((DefaultPassFragment)fg).refreshOpenDoorButton();
        }
    }

    /**
     * 开门广播接收处理
     * */
    public void onOpenDoorEvent(Intent intent) {
        // Runs from the receiver, so only while the view exists; the parcelable "wraperKey" extra
        // is passed on unchanged, and the activity slides in from the bottom.
        EventBusHelper.getDefault().post(new AnnounceMessage());
        Intent notifyIntent = new Intent(getContext(), OpenDoorActivity.class);
        notifyIntent.putExtra("wraperKey", (Parcelable) intent.getParcelableExtra("wraperKey"));
        getActivity().startActivity(notifyIntent);
        getActivity().overridePendingTransition(R.anim.anim_slide_bottom_in, 0);
    }



    @Override
    public void onTabReselected() {
        // ignore
    }

    @Override
    public void onTabSelected() {

        // Requires the default child to exist; if it is missing, a NullPointerException is thrown
        // here.
        DefaultPassFragment defaultPassFragment = (DefaultPassFragment) getChildFragmentManager().findFragmentByTag("DefaultPassFragment");
        defaultPassFragment.setAutoOpen(false);
        defaultPassFragment.setClickSearching(false);

        BluetoothScanner bluetoothScanner = BluetoothScanner.getInstance(getContext());
        // The scan is stopped only when no open-door run is in progress; otherwise the scanner is
        // left as it is.
        if (!OpenDoorManager.getInstance(getContext()).isRunning()) {
            if (bluetoothScanner.isScanning()) {
                bluetoothScanner.stopScan();
            }
        }
        OpenDoorManager.getInstance(getContext()).setActive(true);


        // PassTabEvent carries false on select and true on unselect.
        EventBusHelper.getDefault().post(new PassTabEvent(false));
    }

    @Override
    public void onTabUnselected(boolean isClickSelf) {
        BluetoothScanner bluetoothScanner = BluetoothScanner.getInstance(getContext());
        // Starts the scan only if it is not already running and Bluetooth is enabled.
        if (!bluetoothScanner.isScanning()) {
            if (TerminusBluetoothScanner.getInstance().isBluetoothEnabled()) {
                bluetoothScanner.startScan();
            }
        }

        OpenDoorManager.getInstance(getContext()).setActive(false);

        EventBusHelper.getDefault().post(new PassTabEvent(true));

        // Cancels any delayed re-registration that popMultiKeyPassFragment has posted.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean shouldInterceptBack() {
        return false;
    }


}
