/*
 * Lists the occupied fingerprint slots of one lock in a swipeable list, and runs add, delete-one
 * and delete-all requests through LockManager. Slot occupancy lives in fingerPrintStates, one
 * Boolean per slot index. The launch bundle seeds it, the getFingerprintSlots response replaces
 * it, and delete callbacks and FingerPrintResult events update it. buildFingerPrintList turns that
 * state into DBFingerPrint rows, which then reach the adapter and header. Lock callbacks post
 * their UI work with runOnUiThread and skip it when the fragment has no activity. The
 * waiting-dialog views they touch exist only after showWaitingDialog has run.
 */
package com.dorsario.lock.key.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.SwipeRowListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.dao.DBFingerPrint;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.key.results.FingerPrintResult;
import com.dorsario.lock.key.results.StepResult;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.response.LockBitsResponse;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.List;

public class KeyFingerPrintListFragment extends PullToRefreshListFragment implements View.OnClickListener {

    /**
     * Lock address read from the launch bundle; it is passed to every LockManager call and stored
     * in each DBFingerPrint that gets built.
     */
    private String address;
    /**
     * Dialog from the latest showWaitingDialog call; cancelling it, for example through onKeyDown,
     * cancels the lock connection.
     */
    private Dialog waitingDialog;
    private TextView titleText;
    private TextView hintText;
    private TextView headerText;
    private ImageView loadingIcon;
    /**
     * Only the most recently started timer is kept here, and that timer is the one onDestroyView
     * cancels.
     */
    private CountDownTimer countDownTimer;
    /**
     * Slot index of the row last opened for editing; a delete FingerPrintResult clears this slot
     * in setAdapter.
     */
    private int selectedIndex;
    /**
     * Position i describes slot i, and true means the slot holds a fingerprint; the field stays
     * null until the bundle or a lock response fills it.
     */
    private List<Boolean> fingerPrintStates;
    /**
     * Stored by loadPage and set to 0 by requestData; it goes into each new DBFingerPrint and into
     * KeyFingerPrintAdd.launch.
     */
    private int pageNumber;
    private String password;

    @Override
    public void onItemClick3(AbsListView l, View v, int position, long id) {
        onListItemClick((ListView) l, v, position, id);
    }

    /**
     * Opens this fragment in a TitleBarFragmentActivity with the fingerprint title; the three
     * extra keys must match the ones onViewCreated reads.
     */
    public static void start2(Context context, String address, String password, boolean [] list) {
        Bundle bundle = new Bundle();
        bundle.putString("extra.date", address);
        bundle.putBooleanArray("extra.date.data",list);
        bundle.putString("extra.date.pwd", password);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, context.getString(R.string.key_menu_finger_print), bundle, KeyFingerPrintListFragment.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fingerprint_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (fingerPrintStates == null || fingerPrintStates.isEmpty()) {
            //if fingerPrintStates is null ,or is empty
            setRefreshing(true);
        } else {
            //fingerPrintStates is not null and is not empty
            refreshList(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        address = args.getString("extra.date");
        password = args.getString("extra.date.pwd");
        boolean[] bool = args.getBooleanArray("extra.date.data");

        // Copies the bundled array into a mutable list so that setAdapter and the delete callback
        // can set or append slots; a missing array leaves fingerPrintStates null.
        if(bool!=null && bool.length>=0){
            fingerPrintStates = new ArrayList<>();
            for(int i=0;i<bool.length;i++){
                fingerPrintStates.add(bool[i]);
            }
        }

        AppTitleBar titleBar = getTitleBar();

        View add = View.inflate(getContext(), R.layout.view_tv_finger, null);
        TextView tvAdd = add.findViewById(R.id.tv_finger_delete);
        titleBar.setRightTextRes(R.string.finger_print_clear, KeyFingerPrintListClickListener.create(this));
        initView();

        clearEmptyText();

        // Paging is off because requestData builds the whole slot list from one response.
        setLoadMoreEnabled(false);

        setAutoRefresh(false);

        // FingerPrintResult events from the add and edit screens reach setAdapter through
        // KeyFingerPrintListCallback.
        subscribe(FingerPrintResult.class, KeyFingerPrintListCallback.create(this));

    }

   final void onDeleteAllClick(View view) {

        // Counts the rows now in the adapter; the confirmation opens only for one or more rows,
        // otherwise the "none added" toast appears.
        int count = ((SwipeRowListAdapter) getListAdapter()).getDataList().size();
        if(count>0){
            showDialog();
        }else{
            ToastUtils.show(getString(R.string.not_finger_p_add), getContext());
        }
    }


    /**
     * Applies an edit or add result locally without asking the lock. An index of 1 clears
     * selectedIndex. An index of 2 marks the result's slot, or appends a slot when the result has
     * no fingerprint or its index lies past the end. For example, states [true,false] with add
     * index 1 become [true,true], while add index 5 becomes [true,false,true], appended at
     * position 2. Other index values only redraw. This method needs fingerPrintStates to be
     * non-null.
     */
    private void setAdapter(FingerPrintResult fingerPrintResult){
        if (fingerPrintResult.index == 1) //delete
            fingerPrintStates.set(selectedIndex, false);
        else if (fingerPrintResult.index == 2) //add
            if (fingerPrintResult.fingerPrint == null || fingerPrintResult.fingerPrint.getIndex()>= fingerPrintStates.size())
                fingerPrintStates.add(true);
            else
                fingerPrintStates.set(fingerPrintResult.fingerPrint.getIndex(), true);
        refreshList(pageNumber);
    }

    private void showDialog(){
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(getString(R.string.delete_tips));
        dialog.setMessage(getString(R.string.finger_print_hint_delete));
        // Confirming starts the clear-all request in deleteFingerPrint.
        dialog.setPositiveButton(R.string.update_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFingerPrint(v);
            }
        });
        dialog.setNegativeButton(R.string.invited_state_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The header and footer are added as non-selectable rows. The header moves each data row down
     * by one, which is why onListItemClick reads position - 1. The footer sends its clicks to
     * onClick.
     */
    private void initView(){
        ListView listView = (ListView) getListView();

        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.item_fingerprint_footer, listView, false);
        footerView.setOnClickListener(this);
        listView.addFooterView(footerView, null, false);
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.item_fingerprint_header, listView, false);
        headerText = headView.findViewById(R.id.item_fingerprint_header);
        listView.addHeaderView(headView, null, false);
        listView.setBackgroundResource(R.color.common_bg_color);
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return new KeyFingerPrintAdapter();
    }

    @Override
    protected void requestData(final int page) {
        pageNumber = 0;
        showLoading(getString(R.string.common_waiting));
        LockManager.getInstance(getContext()).getFingerprintSlots(address, password, pageNumber, new LockCallback() {
            @Override
            public void onResponse(LockResult lockResult) {
                if (getActivity() != null) {
                    if (fingerPrintStates != null)
                        fingerPrintStates.clear();
                    // The response bits become the new slot state, and onPageLoaded then replaces
                    // the list contents.
                    fingerPrintStates = ((LockBitsResponse) lockResult).getBits();
                    final ArrayList<DBFingerPrint> list = buildFingerPrintList(0);
                    final PagedList<DBFingerPrint> pagedList = new PagedList<>();
                    pagedList.items = list;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            updateHeader(pagedList);
                            onPageLoaded(pagedList);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Error code 110000 is ignored completely, so loading is neither
                            // finished nor hidden. Any other error shows a toast and leaves the
                            // screen.
                            if (errorCode != 110000) {
                                finishLoading(true);

                                ToastUtils.show(LockResult.getErrorMessage(getContext(), errorCode), getContext());
                                hideLoading();
                                getActivity().onBackPressed();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A null or empty list switches the header to the "none added" text; otherwise the header
     * shows the fingerprint title.
     */
    private void updateHeader(PagedList<DBFingerPrint> data) {
        if (data == null || data.items.isEmpty()) {
            headerText.setText(getString(R.string.not_finger_p_add));

        } else {
            headerText.setText(getString(R.string.finger_print_title));
        }
    }

    /**
     * Rebuilds the rows from the current fingerPrintStates and sets them straight into the
     * adapter, without a lock request or the pull-to-refresh flow.
     */
    private void refreshList(int pageNumber) {
        final ArrayList<DBFingerPrint> list = buildFingerPrintList(pageNumber);
        final PagedList<DBFingerPrint> pagedList = new PagedList<>();
        pagedList.items = list;
        KeyFingerPrintAdapter adapter = (KeyFingerPrintAdapter) getListAdapter();
        adapter.setItems(pagedList);
        updateHeader(pagedList);
    }

    /**
     * Chooses the slot for a new fingerprint. It returns the first false slot; when every slot is
     * true it returns size, the next new slot; an empty list gives 0. For example,
     * [true,false,true] gives 1 and [true,true] gives 2. A null list shows a toast and returns -1,
     * and addFingerPrint then does nothing.
     */
    private int findFirstUnchecked() {
        if (fingerPrintStates == null) {
            ToastUtils.show(getString(R.string.finger_print_add_alert), getContext());
            return -1;
        } else if (!fingerPrintStates.isEmpty()) {
            for (int i = 0; i < fingerPrintStates.size(); i++)
                if (!fingerPrintStates.get(i))
                    return i;
            return fingerPrintStates.size();
        } else {
            return 0;
        }
    }


    /**
     * Clears every fingerprint on the lock. showWaitingDialog must run first because both
     * callbacks use its views. Success shows the success icon for two seconds, then dismisses the
     * dialog and leaves the screen; failure shows the failure icon for two seconds and stays on
     * the list.
     */
    private void deleteFingerPrint(View view){
        showWaitingDialog();

        LockManager.getInstance(getContext()).clearFingerprints(address, new LockCallback() {
            @Override
            public void onResponse(LockResult lockResult) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingIcon.clearAnimation();
                            loadingIcon.setImageResource(R.drawable.ic_finger_delete);
                            titleText.setText(R.string.pair_record_hint_delete_success);
                            hintText.setVisibility(View.GONE);
                            // The 1-second ticks do nothing; only onFinish after 2 seconds
                            // matters.
                            countDownTimer = new CountDownTimer(2000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    waitingDialog.dismiss();
                                    getActivity().onBackPressed();
                                }
                            }.start();

                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Error code 110000 leaves the spinning dialog untouched.
                            if (errorCode != 110000) {
                                loadingIcon.clearAnimation();
                                loadingIcon.setImageResource(R.drawable.ic_finger_fail);
                                hintText.setVisibility(View.GONE);
                                titleText.setText(R.string.pair_record_hint_delete_faild);
                                countDownTimer = new CountDownTimer(2000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        waitingDialog.dismiss();
                                    }
                                }.start();

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a new dialog on every call and rebinds titleText, hintText and loadingIcon to it. The
     * icon rotates 0 to 350 degrees every 2 seconds without stopping. Tapping outside does not
     * close the dialog. Cancelling it, for example with the back key, calls cancelConnection for
     * this lock.
     */
    private void showWaitingDialog() {
        waitingDialog = new Dialog(getContext(), R.style.MyWidget_CustomDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_waiting, null, false);
        waitingDialog.setContentView(view);
        titleText = view.findViewById(R.id.dialog_delete);
        hintText = view.findViewById(R.id.keep_connect);

        RotateAnimation rotate = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingIcon = view.findViewById(R.id.imageView_loopcicle);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        loadingIcon.setAnimation(rotate);
        loadingIcon.startAnimation(rotate);

        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LockManager.getInstance(getContext()).cancelConnection(address);
            }
        });
        waitingDialog.show();
    }

    /**
     * Makes one row for each true slot and returns an empty list when the states are null. Slot i
     * gets index i and the name title + (i+1). When a stored row has the same getFingerPrintId,
     * that stored row, with its saved name, is used instead; otherwise the new row is inserted.
     * For example, states [true,false,true] give rows for index 0 ("title1") and index 2
     * ("title3"). Every call loads all stored rows.
     */
    private ArrayList<DBFingerPrint> buildFingerPrintList(int pageNumber) {
        List<DBFingerPrint> fingerPrintList = DaoManager.getInstance(getActivity()).getFingerPrintDao().loadAll();
        if (fingerPrintStates == null)
        return new ArrayList<>();

        ArrayList<DBFingerPrint> list = new ArrayList<>();
        for (int i = 1; i <= fingerPrintStates.size(); ++i) {
            if (fingerPrintStates.get(i - 1)) {
                DBFingerPrint fingerPrint = new DBFingerPrint(i - 1, pageNumber, getString(R.string.finger_print_title) + i,address);

                if (fingerPrintList != null && !fingerPrintList.isEmpty()) {
                    boolean isExist = false;
                    for (DBFingerPrint f : fingerPrintList) {
                        if (f.getFingerPrintId().equals(fingerPrint.getFingerPrintId())) {
                            isExist = true;
                            fingerPrint = f;
                        }
                    }
                    if (!isExist) DaoManager.getInstance(getActivity()).getFingerPrintDao().insert(fingerPrint);
                } else {
                    DaoManager.getInstance(getActivity()).getFingerPrintDao().insert(fingerPrint);
                }
                list.add(fingerPrint);

            }
        }
        return list;
    }

    @Override
    protected void loadPage(String url, int page, int factPage) {
        // The page is stored first, but requestData then sets pageNumber back to 0.
        pageNumber = page;
        requestData(factPage);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        ((SwipeRowListAdapter) getListAdapter()).closeAllItems();
        // position - 1 skips the header row added in initView.
        DBFingerPrint dbFingerPrint = (DBFingerPrint) getListAdapter().getItem(position - 1);
        // Saved so that a later delete result clears the right slot in setAdapter.
        selectedIndex = dbFingerPrint.getIndex();
        KeyFingerPrintEdit.start(getContext(), dbFingerPrint, false);
    }

    @Override
    public void onClick(View view) {
        // Only a view with id root_container starts an add.
        switch (view.getId()) {
            case R.id.root_container:
                addFingerPrint(view);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending timer so its onFinish does not dismiss a dialog or call back on a
        // screen that is already gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    class KeyFingerPrintAdapter extends SwipeRowListAdapter<DBFingerPrint> {
        /**
         * Position of the row whose remove button was pressed last; removeFingerPrint checks it
         * against the adapter size before the request and again after the reply.
         */
        private int removePosition;

        @Override
        public View createView(int position, ViewGroup parent) {
            ItemHolder itemHolder = new ItemHolder();
            View rootView = LayoutInflater.from(KeyFingerPrintListFragment.this.getContext()).inflate(R.layout.item_fingerprint, parent, false);
            itemHolder.nameView = rootView.findViewById(R.id.rl_item_finger_print);
            rootView.setTag(itemHolder);
            return rootView;
        }

        @Override
        public void bindView(final int position, View view) {
            ItemHolder itemHolder = (ItemHolder) view.getTag();
            // The listener is set again on every bind so that it captures the position this view
            // now shows.
            view.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRemoveClick(position);
                }
            });
            DBFingerPrint fingerPrint = (DBFingerPrint) getItem(position);
            itemHolder.nameView.setText(fingerPrint.getName());
        }

        @Override
        public int getSwipeLayoutId(int position) {
            return R.id.swipe;
        }

        private void onRemoveClick(int position) {
            // Saved for removeFingerPrint. The positive button gets a FingerPrintClickListener
            // built from this adapter and the row's fingerprint.
            removePosition = position;
            final DBFingerPrint fingerPrint = (DBFingerPrint) getListAdapter().getItem(position);
            final CustomDialog dialog = new CustomDialog(KeyFingerPrintListFragment.this.getContext());
            dialog.setTitle(getString(R.string.delete_tips));
            dialog.setTitle(R.string.finger_print_hint_delete);
            dialog.setPositiveButton(0, FingerPrintClickListener.create(this,fingerPrint));
            dialog.setNegativeButton(0, null);
            dialog.show();
        }

        void confirmRemove(DBFingerPrint fingerPrint, View v) {
            removeFingerPrint(v, fingerPrint);
        }

        /**
         * Deletes one slot on the lock, only when removePosition is still within the adapter. On
         * success the slot is marked free and the row is removed; on failure the failure icon
         * shows for two seconds.
         */
        private void removeFingerPrint(final View v, final DBFingerPrint fingerPrint) {
            final SwipeRowListAdapter adapter = (SwipeRowListAdapter) getListAdapter();
            if (adapter.getCount() > removePosition) {
                showWaitingDialog();
                LockManager.getInstance(KeyFingerPrintListFragment.this.getContext()).deleteFingerprint(address, fingerPrint.getIndex(), new LockCallback() {
                    @Override
                    public void onResponse(LockResult lockResult) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Freeing the slot lets findFirstUnchecked choose it for the
                                    // next add.
                                    fingerPrintStates.set(fingerPrint.getIndex(), false);
                                    loadingIcon.clearAnimation();
                                    loadingIcon.setImageResource(R.drawable.ic_finger_delete);
                                    titleText.setText(R.string.pair_record_hint_delete_success);
                                    hintText.setVisibility(View.GONE);
                                    countDownTimer = new CountDownTimer(2000, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        public void onFinish() {
                                            waitingDialog.dismiss();
                                        }
                                    }.start();

                                    // Checked again because the list can change while the lock is
                                    // replying.
                                    if (removePosition < adapter.getCount()) {
                                        adapter.closeItem(removePosition);
                                        adapter.removeItem(removePosition);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final int errorCode) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (errorCode != 110000) {
                                        loadingIcon.clearAnimation();
                                        loadingIcon.setImageResource(R.drawable.ic_finger_fail);
                                        hintText.setVisibility(View.GONE);
                                        titleText.setText(R.string.pair_record_hint_delete_faild);
                                        countDownTimer = new CountDownTimer(2000, 1000) {
                                            public void onTick(long millisUntilFinished) {
                                            }

                                            public void onFinish() {
                                                waitingDialog.dismiss();
                                            }
                                        }.start();

                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        private class ItemHolder {
            CommonListItemView nameView;
        }
    }

    /**
     * Picks the first free slot and asks the lock to start enrolling it. Result code -3000 opens
     * KeyFingerPrintAdd for that slot; -3001, -3002 and -3003 are posted as StepResult events, and
     * -3003 also hides loading. Any other code only dismisses the dialog. An error posts
     * StepResult(-3000, true, message).
     */
    private void addFingerPrint(View view) {
        final int fingerIndex = findFirstUnchecked();
        if (fingerIndex >= 0) {
            showWaitingDialog();

            titleText.setText(getString(R.string.step_active_finger_print));
            hintText.setText(getString(R.string.step_active_alert));

            LockManager.getInstance(getContext()).addFingerprint(address, fingerIndex, new LockCallback() {
                @Override
                public void onResponse(final LockResult result) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waitingDialog.dismiss();
                                if (result.getResultCode() == -3000)
                                    KeyFingerPrintAdd.launch(getActivity(), address, fingerIndex, pageNumber);
                            else if (result.getResultCode() == -3001) {
                                    final StepResult stepResult = new StepResult(-3001);
                                    EventBusHelper.getInstance().post(stepResult);
                                } else if (result.getResultCode() == -3002) {
                                    final StepResult stepResult = new StepResult(-3002);
                                    EventBusHelper.getInstance().post(stepResult);
                                } else if (result.getResultCode() == -3003) {
                                    hideLoading();
                                    final StepResult stepResult = new StepResult(-3003);
                                    EventBusHelper.getInstance().post(stepResult);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(final int errorCode) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waitingDialog.dismiss();
                                final StepResult result = new StepResult(-3000, true,
                                        LockResult.getErrorMessage(getActivity(), errorCode));
                                EventBusHelper.getInstance().post(result);
                            }
                        });
                    }

                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancelling the waiting dialog runs its cancel listener, which cancels the lock
        // connection; the key is then still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            if (waitingDialog != null)
                waitingDialog.cancel();
        return super.onKeyDown(keyCode, event);
    }

    // Lets the event callback in this package reach the private result handler.
    static void onFingerPrintResult(KeyFingerPrintListFragment fragment, FingerPrintResult fingerPrintResult) {
        fragment.setAdapter(fingerPrintResult);
    }
}
