/*
 * Copies a list of keys, passed in as a serializable argument, onto a key chain device one key at
 * a time. When its view is created it opens SearchKeyChainListFragment for a result with request
 * code 102. The device and reset flag that come back decide whether the device's records are
 * cleared before copying. Copying walks currentIndex through the adapter's keys, and each key's
 * progress is written into its rssi field and redrawn. LockManager callbacks are posted back to
 * the UI thread through helper runnables. After the last key the connection is cancelled and the
 * done button is enabled, which finishes with RESULT_OK.
 */
package com.dorsario.lock.key.keychain;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合产品复制密钥
 */
public class KeyChainProductFragment extends BaseFragment implements LockCallback {

    /**
     * Holds the keys being copied; each row's copy state lives in the key itself, not here.
     */
    private KeyChainAdapter adapter;

    /**
     * Set from the search screen's result. connect, clearRecords, onDestroy and onClearCancelled
     * all read its Bluetooth address.
     */
    private DeviceBean device;

    private ListView keyListView;

    /**
     * True while a copy run is in progress, so row taps cannot start a second one; onConnectError
     * clears it, and onDestroy checks it to cancel an unfinished connection.
     */
    private boolean connecting = false;

    /**
     * Adapter position of the key being copied; connectCurrentKey and setKeyState both use it.
     */
    private int currentIndex = 0;

    private HaloButton startButton;

    /**
     * Puts the keys under "extra.keys", the key onViewCreated reads back. The caller gets
     * requestCode back in its own onActivityResult.
     */
    public static void start(BaseFragment fragment, int requestCode, ArrayList<KeyBean> keyBeen) {
        Bundle b = new Bundle();
        b.putSerializable("extra.keys", keyBeen);
        fragment.startActivityForResult(TitleBarFragmentActivity.createIntent(fragment.getContext(),
                fragment.getContext().getString(R.string.copy_keys), b,
                KeyChainProductFragment.class), requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_product, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startButton = (HaloButton) view.findViewById(R.id.init_btn_start);
        // Stays disabled until onAllKeysCopied, so the screen can only be confirmed after every
        // key was copied.
        startButton.setEnabled(false);
        startButton.setOnClickListener(KeyChainDoneClickListener.create(this));

        //get arguments
        Bundle b = getArguments();
        // If the argument holds no list, keys is null and the adapter reports zero rows.
        List<KeyBean> keys = (ArrayList<KeyBean>) b.getSerializable("extra.keys");

        //search device
        SearchKeyChainListFragment.start(this, 102);

        //keys list
        keyListView = (ListView) view.findViewById(R.id.rv_key_list);
        adapter = new KeyChainAdapter(keys);
        keyListView.setAdapter(adapter);
        // Tapping any row resumes copying rather than copying that row.
        keyListView.setOnItemClickListener(ItemClickListener.create(this));

    }

    final void onDoneClick(View view) {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    /**
     * currentIndex is not reset here. After a failure, a tap retries the failed key and then
     * carries on with the later ones.
     */
    final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (connecting) {
            return;
        }
        connecting = true;
        connectCurrentKey();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 matches the code given to SearchKeyChainListFragment.start. Any other outcome, such
        // as a cancelled search, closes this screen.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            //on device selected
            device = data.getParcelableExtra("EXTRA.DEVICE");
            //check reset
            boolean reset = data.getBooleanExtra("EXTRA.RESET", false);
            // With reset, the device is cleared first and copying starts only after the clear
            // succeeds; without it, copying starts at once.
            if (reset) {
                clearRecords();
            } else {
                connect();
            }
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * Restarts the whole run from the first key.
     */
    final void connect() {
        currentIndex = 0;
        connecting = true;
        connectCurrentKey();
    }

    /**
     * A Terminus key is sent by its mac and any other key by its cipher. The row is marked
     * connecting before the request, and this fragment receives the result.
     */
    private void connectCurrentKey() {
        KeyBean key = (KeyBean) adapter.getItem(currentIndex);
        String code = key.isTerminusKey ? key.mac : key.cipher;

        setKeyState(KeyChainAdapter.STATE_CONNECTING);
        LockManager.getInstance(getContext())
                .copyKeyToKeyChain(device.device.getAddress(), code, this);
    }

    /**
     * Ends the session: drops the device connection, refreshes the rows and enables the done
     * button.
     */
    private void onAllKeysCopied() {
        LockManager.getInstance(getContext()).cancelConnection(device.device.getAddress());
        adapter.notifyDataSetChanged();
        startButton.setEnabled(true);
        Analytics.onEvent(getContext(), "Click_Mykey_bluetooth", "拷贝完成");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Copying did not finish, so the open Bluetooth connection is cancelled.
        if (connecting) {
            //断开未完成
            LockManager.getInstance(getContext())
                    .cancelConnection(device.device.getAddress());
        }
    }

    @Override
    public void onResponse(LockResult result) {
        // The callback can arrive after the fragment has detached; then there is no activity to
        // post UI work to.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(KeyChainProductTaskRunnable.create(this));
    }

    /**
     * Example with 3 keys: after index 1 succeeds, 1 < 2, so index 2 is copied next. After index 2
     * succeeds, 2 < 2 is false and the run ends.
     */
    final void onKeyCopied() {
        //拷贝成功
        setKeyState(KeyChainAdapter.STATE_SUCCESS);
        if (currentIndex < adapter.getCount() - 1) {
            //拷贝下一个
            currentIndex++;
            connectCurrentKey();
        } else {
            onAllKeysCopied();
        }
    }

    @Override
    public void onError(int error) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(KeyChainProductIndexRunnable.create(this, error));
    }

    /**
     * currentIndex stays on the failed key, so the next row tap retries it.
     */
    final void onConnectError(int error) {
        //错误提示
        connecting = false;
        setKeyState(KeyChainAdapter.STATE_FAILED);
        String msg = LockResult.getErrorMessage(getContext(), error);
        ToastUtils.show(msg, getContext());
    }

    /**
     * KeyBean.rssi is reused as the row state and holds one of the KeyChainAdapter STATE_ values,
     * which bind reads back.
     */
    private void setKeyState(int state) {
        KeyBean key = (KeyBean) adapter.getItem(currentIndex);
        key.rssi = state;
        adapter.notifyDataSetChanged();
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must choose exit or
     * retry. onCancelClick leaves the screen and onRetryClick clears the records again.
     */
    final void showConnectFailedDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.pair_error_hint_connect_failed);
        dialog.setMessageRes(R.string.key_chain_connect_failed);
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.exit,
                KeyChainProductClickListener.create(this));
        dialog.setPositiveButton(R.string.btn_retry,
                KeyChainProductSecondClickListener.create(this));
        dialog.show();
    }

    final void onCancelClick(View view) {
        getActivity().onBackPressed();
    }

    final void onRetryClick(View view) {
        clearRecords();
    }

    /**
     * A cancelable loading dialog stays up while clearKeyChain runs. On success, every key is
     * copied again from index 0; on failure, the failed-connection dialog appears. Cancelling the
     * dialog goes through onClearCancelled.
     */
    private void clearRecords() {
        showLoadingCancelable(getString(R.string.pair_record_hint_clearing),
                KeyChainProductCancelListener.create(this));
        LockManager.getInstance(getContext()).clearKeyChain(device.device.getAddress(),
                new LockCallback(){

                    @Override
                    public void onResponse(LockResult result) {
                        if (getActivity() == null) {
                            return;
                        }
                        // hideLoading and connect touch views, so they run on the UI thread.
                        getActivity().runOnUiThread(this::resetAndConnect);
                    }

                    final void resetAndConnect() {
                        hideLoading();
                        connect();
                    }

                    @Override
                    public void onError(final int error) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(this::onResetFailed);
                    }

                    final void onResetFailed() {
                        hideLoading();
                        showConnectFailedDialog();
                    }
                });
    }

    /**
     * Cancelling the loading dialog abandons the clear by dropping the device connection.
     */
    final void onClearCancelled(DialogInterface dialog) {
        LockManager.getInstance(getContext()).cancelConnection(device.device.getAddress());
    }

    /**
     * Rows show the copy state stored in each KeyBean's rssi. The constants 2 to 5 are the only
     * values bind reacts to.
     */
    private class KeyChainAdapter extends BaseAdapter {

        static final int STATE_UNREADY = 2;

        static final int STATE_CONNECTING = 3;

        static final int STATE_SUCCESS = 4;

        static final int STATE_FAILED = 5;

        private final List<KeyBean> keys;

        private Drawable successIcon;

        /**
         * Bounds are set once because setCompoundDrawables draws a drawable using its bounds.
         */
        public KeyChainAdapter(List<KeyBean> keys) {
            this.keys = keys;
            //init success icon
            successIcon = getResources().getDrawable(R.drawable.ic_key_chain_success);
            successIcon.setBounds(0, 0, successIcon.getMinimumWidth(), successIcon.getMinimumHeight());
        }

        @Override
        public int getCount() {
            return keys != null ? keys.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are looked up by position only.
            return 0;
        }

        /**
         * Recycled rows reuse the holder stored in the view's tag instead of looking the child
         * views up again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KeyChainViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_key_product, null);
                holder = new KeyChainViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (KeyChainViewHolder) convertView.getTag();
            }
            holder.bind(keys.get(position));
            return convertView;
        }

        class KeyChainViewHolder {
            private TextView nameView;

            private TextView stateView;

            private ProgressBar progressBar;

            KeyChainViewHolder(View parent) {
                nameView = (TextView) parent.findViewById(R.id.key_chain_tv_name);
                stateView = (TextView) parent.findViewById(R.id.key_chain_tv_state);
                progressBar = (ProgressBar) parent.findViewById(R.id.key_chain_pb);
            }

            public void bind(KeyBean bean) {
                nameView.setText(bean.name);
                // Each handled case sets both the text and the progress visibility, so a recycled
                // row shows nothing left over from another key. Any other rssi value leaves the
                // views untouched.
                switch (bean.rssi) {
                    case STATE_UNREADY:
                        //未复制
                        stateView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    case STATE_CONNECTING:
                        //连接中
                        stateView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case STATE_FAILED:
                        //复制失败
                        stateView.setText(R.string.key_chain_failed_hint);
                        stateView.setCompoundDrawables(null, null, null, null);
                        stateView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    case STATE_SUCCESS:
                        //复制成功
                        stateView.setText(null);
                        stateView.setCompoundDrawables(null, null, successIcon, null);
                        stateView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
