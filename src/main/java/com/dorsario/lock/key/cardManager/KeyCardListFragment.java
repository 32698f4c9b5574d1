/*
 * Shows the NFC cards paired with one lock as a swipe-to-delete list. From it the user can delete
 * one card, delete all of them, or open the add-card screen from the list footer. The lock address
 * and password arrive as fragment arguments set by launch. A starting card list may arrive the
 * same way; otherwise the list is fetched from LockManager in requestData. Each delete shows a
 * spinning waiting dialog whose views are kept in fields; the LockManager callback then shows
 * success or failure on the UI thread, and a two-second CountDownTimer closes the dialog,
 * refreshing the list after a success.
 */
package com.dorsario.lock.key.cardManager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.ptr.adapter.SwipeRowListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.key.results.SimpleResult;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.domain.NFCUser;
import com.dorsario.lock.library.response.NfcUserListResponse;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;

public class KeyCardListFragment extends PullToRefreshListFragment implements View.OnClickListener {
    private String address;
    private NFCUser currentCard;
    /**
     * Cards shown by the adapter. Filled from the arguments, replaced on each fetch, and read by
     * deleteCard to find the card behind a tapped row.
     */
    private ArrayList<NFCUser> cardList;
    private TextView headerText;
    /**
     * Set whenever a waiting dialog is shown; onKeyDown checks it before dismissing that dialog on
     * back.
     */
    private boolean isLoading = false;
    private String password;
    /**
     * The waiting dialog and the views below belong to the most recent showWaitingDialog call,
     * which replaces all four each time; the delete callbacks update whichever dialog is current.
     */
    Dialog waitingDialog;
    TextView hintText;
    TextView keepConnectText;
    ImageView loadingIcon;
    /**
     * Timer that closes the waiting dialog after a result; held in a field so onDestroyView can
     * cancel it.
     */
    CountDownTimer countDownTimer;
    private int pageCount ;


    /**
     * Opens this fragment inside TitleBarFragmentActivity under the card-manager title. The keys
     * "extra.date" (address), "extra_list" and "extra.date.pwd" (password) must match the ones
     * read in onViewCreated. The list may be null or empty, in which case the cards are fetched
     * when the screen starts.
     */
    public static void launch(Context context, ArrayList<NFCUser> list, String password, String address) {
        Bundle bundle = new Bundle();
        bundle.putString("extra.date", address);
        bundle.putParcelableArrayList("extra_list", list);
        bundle.putString("extra.date.pwd", password);
        context.startActivity(TitleBarFragmentActivity.createIntent(context,
                context.getString(R.string.key_menu_card_manager), bundle, KeyCardListFragment.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fingerprint_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onViewCreated has already run, so cardList holds the argument list. With no cards passed
        // in, a refresh is started; with cards, they are shown at once without asking the lock.
        super.onActivityCreated(savedInstanceState);
        if (cardList==null || cardList.isEmpty()) {
            setRefreshing(true);
        } else {
            showCards(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        address = getArguments().getString("extra.date");
        cardList = getArguments().getParcelableArrayList("extra_list");
        password = getArguments().getString("extra.date.pwd");
        AppTitleBar titleBar = getTitleBar();
        clearEmptyText();
        // One request returns the whole list, so load-more and automatic refresh are off and every
        // refresh is started explicitly in this class.
        setLoadMoreEnabled(false);
        setAutoRefresh(false);
        addListHeaderFooter(view);
        // Every SimpleResult event received while subscribed starts the same refresh used after
        // deletions.
        subscribeEvent(SimpleResult.class,(simpleResult -> reloadList((SimpleResult) simpleResult)));
        // The title bar's right-hand text starts the delete-all flow.
        titleBar.setRightTextRes(R.string.finger_print_clear, this::confirmDeleteAll);
    }
    private void reloadList(SimpleResult result) {
        setRefreshing(true);
    }
    void confirmDeleteAll(View view) {
        SwipeRowListAdapter<NFCUser> adapter2 = (SwipeRowListAdapter<NFCUser>) getListAdapter();
        // With no rows, a toast is shown instead of the confirmation dialog, so requestDeleteAll
        // never runs on an empty list.
        if (adapter2.getItems().size() > 0) {
            CustomDialog customDialog = new CustomDialog(getContext());
            customDialog.setTitle(R.string.delete_tips);
            customDialog.setMessage("是否删除全部配对卡片?");
            customDialog.setPositiveButton(R.string.ok, this::deleteAllCards);
            customDialog.setNegativeButton(R.string.cancel, (view2) -> {
                dismissDialog(customDialog, view2);
            });
            customDialog.show();
        } else {
            ToastUtils.show("当前没有可删除的卡片",getContext());
        }
    }

    void deleteAllCards(View view) {
        // Must come first: showWaitingDialog creates the hintText set on the next line and the
        // views that requestDeleteAll's callbacks change.
        showWaitingDialog();
        hintText.setText(getString(R.string.deleteing_card));
        requestDeleteAll();
    }
    private static void dismissDialog(CustomDialog customDialog, View view) {
        customDialog.dismiss();
    }
    private void requestDeleteAll() {
        // Both branches do nothing if the fragment is no longer attached to an activity, and post
        // their view changes through runOnUiThread.
        LockManager.getInstance(getContext()).clearNfcCards(address, new LockCallback() {
            @Override
            public void onResponse(LockResult result) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            loadingIcon.clearAnimation();
                            loadingIcon.setImageResource(R.drawable.ic_finger_delete);
                            hintText.setText(R.string.pair_record_hint_delete_success);
                            keepConnectText.setVisibility(View.GONE);
                            // Keeps the success state visible for 2000 ms; the 1000 ms ticks do
                            // nothing. Then it closes the dialog and refreshes the list from the
                            // lock.
                            countDownTimer = new CountDownTimer(2000, 1000) {
                                @Override
                                public void onTick(long l) {
                                }

                                @Override
                                public void onFinish() {
                                    waitingDialog.dismiss();
                                    setRefreshing(true);
                                }
                            };
                            countDownTimer.start();
                        }
                });

            }

            @Override
            public void onError(int errorCode) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingIcon.clearAnimation();
                        loadingIcon.setImageResource(R.drawable.ic_finger_fail);
                        keepConnectText.setVisibility(View.GONE);
                        hintText.setText(R.string.pair_record_hint_delete_faild);
                        // On failure the list is left as it is, and the dialog just closes after
                        // the same two seconds.
                        countDownTimer = new CountDownTimer(2000, 1000) {
                            @Override
                            public void onTick(long l) {
                            }

                            @Override
                            public void onFinish() {
                                waitingDialog.dismiss();
                            }
                        };
                        countDownTimer.start();
                    }
                });
            }
        });
    }


    /**
     * Wraps cardList in a PagedList and gives it straight to the adapter without a request. The
     * argument is not read.
     */
    private void showCards(int selectPostition) {
        PagedList<NFCUser> list = new PagedList<>();
        list.items = cardList;
        CardListAdapter adapter = (CardListAdapter) getListAdapter();
        adapter.setData(list);
    }

    private void addListHeaderFooter(View v) {
        // Header and footer are added with isSelectable false, so the list does not treat them as
        // card rows. The footer gets its clicks through its own listener, which is this fragment's
        // onClick.
        ListView listView = (ListView) getListView();
        View footView = LayoutInflater.from(getContext()).inflate(R.layout.item_fingerprint_footer, listView, false);
        TextView addText = footView.findViewById(R.id.rl_item_finger_print_add);
        addText.setText(R.string.key_menu_card_add);
        footView.setOnClickListener(this);
        listView.addFooterView(footView, null, false);
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_fingerprint_header, listView, false);
        headerText = headerView.findViewById(R.id.item_fingerprint_header);
        headerText.setText(R.string.key_make_card);
        listView.addHeaderView(headerView, null, false);
        listView.setBackgroundResource(R.color.common_bg_color);
    }

    @Override
    public void onClick(View v) {
        // The footer is the only view given this listener. A click on a view whose id is not
        // root_container does nothing.
        switch (v.getId()) {
            case R.id.root_container:
                KeyCardAdd.launch(getContext(), address);
                break;
        }
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return new CardListAdapter();
    }

    @Override
    protected void requestData(int page) {
        showLoading(getString(R.string.common_waiting));
        LockManager.getInstance(getContext()).getNfcCardList(address, password, new LockCallback() {
            @Override
            public void onResponse(LockResult result) {
                // cardList is replaced here on the callback's thread even when the fragment is
                // detached and nothing gets displayed.
                cardList = ((NfcUserListResponse) result).getUsers();
                PagedList<NFCUser> pagedList = new PagedList<NFCUser>();
                pagedList.items = cardList;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            onPageLoaded(pagedList);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // error code 110000 is ignored here
                            if (errorCode != 110000){
                                // For any other code the loading state ends, the error message for
                                // that code is shown as a toast, and the screen closes through a
                                // back press.
                                hideLoading();
                                finishLoading(true);
                                ToastUtils.show(LockResult.getErrorMessage(getContext(),errorCode), getContext());
                                getActivity().onBackPressed();
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void loadPage(String url, int total, int page) {
        // total is only stored; requestData does not use the page it is given.
        pageCount = total;
        requestData(page);
    }

    /**
     * position is the adapter row index stored by CardViewHolder. The same index picks the card in
     * cardList, whose index field is what deleteNfcCard receives, so the two lists must stay in
     * the same order.
     */
    private void deleteCard(View view, final int position) {
        final SwipeRowListAdapter<NFCUser> adapter = (SwipeRowListAdapter<NFCUser>) getListAdapter();
        showWaitingDialog();
        hintText.setText(getString(R.string.deleteing_card));
        // showWaitingDialog must already have run, because the callbacks below change the dialog
        // views it creates.
        LockManager.getInstance(getContext()).deleteNfcCard(address, cardList.get(position).index, new LockCallback() {
            @Override
            public void onResponse(LockResult result) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingIcon.clearAnimation();
                            loadingIcon.setImageResource(R.drawable.ic_finger_delete);
                            hintText.setText(R.string.pair_record_hint_delete_success);
                            keepConnectText.setVisibility(View.GONE);
                            // As with delete-all, the result stays visible for two seconds before
                            // the dialog closes and the list is refreshed from the lock.
                            countDownTimer = new CountDownTimer(2000, 1000) {
                                @Override
                                public void onTick(long l) {
                                }

                                @Override
                                public void onFinish() {
                                    waitingDialog.dismiss();
                                    setRefreshing(true);
                                }
                            };
                            countDownTimer.start();
                            // The row leaves the adapter at once, so it disappears before that
                            // refresh reloads the list.
                            adapter.removeItem(position);
                            adapter.onItemRemoved(position);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingIcon.clearAnimation();
                            loadingIcon.setImageResource(R.drawable.ic_finger_fail);
                            keepConnectText.setVisibility(View.GONE);
                            hintText.setText(R.string.pair_record_hint_delete_faild);
                            // The failure timer only closes the dialog; nothing is removed and no
                            // refresh follows.
                            CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
                                @Override
                                public void onTick(long l) {
                                }

                                @Override
                                public void onFinish() {
                                    waitingDialog.dismiss();
                                }
                            };
                            countDownTimer.start();
                        }
                    });
                }
            }
        });

    }

    /**
     * position is captured as final, so the positive button deletes the row whose remove button
     * was tapped.
     */
    private void confirmDeleteCard(View view, final int position) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(getString(R.string.delete_tips));
        dialog.setMessage(getString(R.string.delete_current_card));
        dialog.setPositiveButton(R.string.update_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteCard(view, position);
                    }
                });
        dialog.setNegativeButton(R.string.invited_state_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Builds each card row with its swipe area and wires the row's remove button to a delete
     * confirmation.
     */
    private class CardListAdapter extends SwipeRowListAdapter<NFCUser> {

        @Override
        public View createView(int mPosition, ViewGroup parent) {
            CardViewHolder viewHolder = new CardViewHolder();
            View view = LayoutInflater.from(KeyCardListFragment.this.getContext()).inflate(R.layout.item_fingerprint, parent, false);
            viewHolder.titleView = (CommonListItemView) view.findViewById(R.id.rl_item_finger_print);
            // Sets a white background on the row view's first child.
            viewHolder.titleView.getChildAt(0).setBackgroundColor(Color.WHITE);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public int getSwipeLayoutId(int position) {
            // Tells the swipe adapter which view inside each row slides to show the remove button.
            return R.id.swipe;
        }

        @Override
        public void bindView(int mPosition, View v) {
            CardViewHolder viewHolder = (CardViewHolder) v.getTag();
            // The holder itself listens on the remove button, and its mPosition is rewritten on
            // every bind. A recycled row therefore asks to delete the card it currently shows.
            v.findViewById(R.id.btn_remove).setOnClickListener(viewHolder);
            currentCard = (NFCUser) getItem(mPosition);
            // Numbering starts at 1: position 0 with name "A" reads "1、A".
            viewHolder.titleView.setText((mPosition + 1) + "、" + currentCard.name);
            viewHolder.mPosition = mPosition;
        }

        private class CardViewHolder implements View.OnClickListener {
            int mPosition;
            CommonListItemView titleView;

            @Override
            public void onClick(View v) {
                confirmDeleteCard(v, mPosition);
            }
        }
    }

    private void showWaitingDialog() {
        // Each call creates a new dialog and points hintText, keepConnectText and loadingIcon at
        // its views. Any earlier dialog is no longer referenced.
        isLoading = true;
        waitingDialog = new Dialog(getContext(), R.style.MyWidget_CustomDialog);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_waiting, null, false);
        waitingDialog.setContentView(dialogView);
        hintText = dialogView.findViewById(R.id.dialog_delete);
        keepConnectText = dialogView.findViewById(R.id.keep_connect);
        // Rotates from 0 to 350 degrees about the icon's centre (pivot at 0.5 of its own width and
        // height) every 2000 ms. It repeats until a delete callback calls clearAnimation.
        RotateAnimation animation = new RotateAnimation(0f, 350f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        loadingIcon = dialogView.findViewById(R.id.imageView_loopcicle);
        animation.setDuration(2000);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        loadingIcon.setAnimation(animation);
        loadingIcon.startAnimation(animation);
        // Touches outside cannot close the dialog; only the result timer or the back key in
        // onKeyDown close it.
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen, first dismissing the waiting dialog if one was shown. It
        // returns true to mark the key as consumed; other keys return false.
        boolean isHandle = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isLoading && waitingDialog!=null) {
                    waitingDialog.dismiss();
                }
                getActivity().finish();
                break;
            default:
                isHandle = false;
        }
        return isHandle;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a pending onFinish from dismissing the dialog or refreshing the list
        // once the view is gone. Only the timer held in the field is covered.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
