/*
 * Shows a six-digit numeric password screen and, once the code is complete, asks the lock library
 * for either fingerprint slot bits or the NFC card user list, then opens the matching list screen.
 * start packs a date and a type into the fragment arguments. onViewCreated reads the type and
 * wires the grid view, whose input callback drives the digit cell visibility and whose completion
 * callback sends the request. Type 1 takes the fingerprint path and any other value the NFC card
 * path. Library callbacks check getActivity and switch back to the UI thread; on success this
 * screen launches the next one and then pops itself.
 */
package com.dorsario.lock.key.fingerprint;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.editText.GridPasswordView;
import com.dorsario.component.editText.PasswordType;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.lock.key.cardManager.KeyCardListFragment;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.response.LockBitsResponse;
import com.dorsario.lock.library.response.NfcUserListResponse;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 身份验证的Fragment
 *
 */
public class IdentityVerifyFragment extends BaseFragment implements GridPasswordView.PasswordChangedListener {

    private GridPasswordView passwordView;
    /**
     * The six cells are kept one by one as well as in the array, because the reset code in the
     * cancel and error handlers makes them visible individually.
     */
    private View digitCell1, digitCell2, digitCell3, digitCell4, digitCell5, digitCell6;
    //用来存储六个数字的子view
    private View[] digitCells;
    private ScrollView scrollView;
    private TextView errorText;
    private boolean verifying = false;
    /**
     * Read once from the arguments; 1 selects the fingerprint slot request, every other value
     * selects the NFC card list request.
     */
    private int type;

    /**
     * Stores the date under "extra.date" and the type under "type", the same keys that
     * onViewCreated and onPasswordComplete read back. The host activity is titled with the
     * identity verify string, and the date is passed unchanged to the library and the next screen.
     */
    public static void start(Context context,String date, int type) {
        Bundle extra = new Bundle();
        extra.putString("extra.date", date);
        extra.putInt("type", type);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, context.getString(R.string.my_identity_verify),
                extra, IdentityVerifyFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_identity_vertify, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on an arguments bundle such as the one start builds; without one, getArguments
        // returns null and this line throws.
        type = getArguments().getInt("type");
        initViews(view);
    }

    private void initViews(View view) {
        digitCell1 = view.findViewById(R.id.ll_d1);
        digitCell2 = view.findViewById(R.id.ll_d2);
        digitCell3 = view.findViewById(R.id.ll_d3);
        digitCell4 = view.findViewById(R.id.ll_d4);
        digitCell5 = view.findViewById(R.id.ll_d5);
        digitCell6 = view.findViewById(R.id.ll_d6);
        digitCells = new View[]{digitCell1, digitCell2, digitCell3, digitCell4, digitCell5, digitCell6};
        passwordView = (GridPasswordView) view.findViewById(R.id.gpv_passwordType);
        scrollView = (ScrollView) view.findViewById(R.id.scroll);
        errorText = (TextView) view.findViewById(R.id.pwd_error);

        // Posting defers registering the layout listener until the view hierarchy has been set up.
        getView().post(new Runnable() {
            @Override
            public void run() {
                //布局变化时按错误提示的位置滚动
                keepErrorInView(scrollView, errorText);
            }
        });
        //设定输入框类型
        passwordView.setPasswordType(PasswordType.NUMBER);
        // Both the per-digit callback and the completion callback of the grid view come back to
        // this fragment.
        passwordView.setOnPasswordChangedListener(this);

        View viewCancel = View.inflate(getContext(), R.layout.title_cancel, null);
        // Converts 10dp of left padding to pixels for the current screen density.
        viewCancel.setPadding(DensityUtils.dipToPx(getContext(), 10.0F), 0, 0, 0);
        getTitleBar().setLeftView(viewCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar cancel goes through the same back handling as the system back key.
                getActivity().onBackPressed();
            }
        });
    }
    @Override
    public void onPasswordInput(String password) {
        //已输入的位隐藏子view，未输入的位显示并设置分隔背景
        int passwordLength = password.length();
        // Cells before the typed length are hidden and the rest are shown with the divider
        // background. For example, "123" gives length 3, so cells 0 to 2 are hidden and cells 3 to
        // 5 are shown. The loop assumes at most six characters, matching the six-entry array.
        for (int i = 0; i <= 5; i++) {
            if (i <= passwordLength - 1) {
                digitCells[i].setVisibility(View.INVISIBLE);
            } else {
                digitCells[i].setVisibility(View.VISIBLE);
                digitCells[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_divider));
            }
        }
    }
    @Override
    public void onPasswordComplete(final String password) {
        // Only exactly six ASCII digits go on to a request; anything else just sets the incorrect
        // password text and leaves the visibility of errorText unchanged.
        if (TextUtils.isEmpty(password) || !password.matches("[0-9]{6}")) {
            errorText.setText(getString(R.string.incorrect_password));
        } else {
            final String date = getArguments().getString("extra.date");
            // Cancelling the dialog only clears the input and shows all the cells again; it does
            // not touch the request that was already sent.
            showLoadingCancelable(getString(R.string.common_waiting), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            passwordView.clearPassword();
                            digitCell1.setVisibility(View.VISIBLE);
                            digitCell2.setVisibility(View.VISIBLE);
                            digitCell3.setVisibility(View.VISIBLE);
                            digitCell4.setVisibility(View.VISIBLE);
                            digitCell5.setVisibility(View.VISIBLE);
                            digitCell6.setVisibility(View.VISIBLE);
                        }
                    });

                }
            });
            if(type == 1) {
                LockManager.getInstance(getContext()).getFingerprintSlots(date, password, 1, new LockCallback() {
                    @Override
                    public void onResponse(LockResult result) {
                        // Casts the result to LockBitsResponse and unboxes each Boolean into a
                        // primitive array of the same length, the form start2 takes.
                        List<Boolean> source = ((LockBitsResponse) result).getBits();
                        final boolean[] target = new boolean[source.size()];
                        for (int i = 0; i < source.size(); i++) {
                            target[i] = source.get(i);
                        }
                        // If the fragment is no longer attached, the result is dropped and the
                        // loading dialog is not hidden from here.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    // The fingerprint list is started with the date, password and
                                    // slot bits before this screen is popped, so it appears in its
                                    // place.
                                    KeyFingerPrintListFragment.start2(getContext(),date,password,target);
                                    getActivity().onBackPressed();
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
                                    // Error code 110000 leaves the dialog and the input as they
                                    // are. Every other code hides the loading dialog, clears the
                                    // input, shows all the cells and displays the library's
                                    // message for that code.
                                    if (errorCode != 110000) {
                                        hideLoading();
                                        passwordView.clearPassword();
                                        digitCell1.setVisibility(View.VISIBLE);
                                        digitCell2.setVisibility(View.VISIBLE);
                                        digitCell3.setVisibility(View.VISIBLE);
                                        digitCell4.setVisibility(View.VISIBLE);
                                        digitCell5.setVisibility(View.VISIBLE);
                                        digitCell6.setVisibility(View.VISIBLE);
                                        errorText.setVisibility(View.VISIBLE);
                                        errorText.setText(LockResult.getErrorMessage(getContext(), errorCode));
                                    }
                                }
                            });
                        }
                    }
                });
            }else{
                LockManager.getInstance(getContext()).getNfcCardList(date, password, new LockCallback() {
                    @Override
                    public void onResponse(LockResult result) {
                        // The raw user list is handed unchanged to KeyCardListFragment.launch
                        // together with the password and date.
                        final ArrayList users = ((NfcUserListResponse) result).getUsers();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    KeyCardListFragment.launch(getContext(), users, password,date);
                                    getActivity().onBackPressed();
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
                                    hideLoading();
                                    passwordView.clearPassword();
                                    digitCell1.setVisibility(View.VISIBLE);
                                    digitCell2.setVisibility(View.VISIBLE);
                                    digitCell3.setVisibility(View.VISIBLE);
                                    digitCell4.setVisibility(View.VISIBLE);
                                    digitCell5.setVisibility(View.VISIBLE);
                                    digitCell6.setVisibility(View.VISIBLE);
                                    // Code 4001 shows the gesture password error string instead of
                                    // the library message; in both branches errorText is made
                                    // visible.
                                    if (errorCode != 4001)
                                    {
                                        errorText.setVisibility(View.VISIBLE);
                                        errorText.setText(LockResult.getErrorMessage(getContext(), errorCode));
                                    } else {
                                        errorText.setVisibility(View.VISIBLE);
                                        errorText.setText(IdentityVerifyFragment.this.getString(R.string.security_gesture_password_error));
                                    }

                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * 布局变化时按参照view的位置滚动scrollView
     * @param scrollView 外层ScrollView
     * @param errorView 参照的view
     */
    private void keepErrorInView(final View scrollView, final View errorView){
        // The listener is never removed, so it runs again on every global layout of the scroll
        // view, for example whenever the keyboard changes its height.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();

                // getLocationInWindow writes x into index 0 and y into index 1.
                int[] location = new int[2];
                //获取errorView在window中的y坐标
                errorView.getLocationInWindow(location);
                //获取errorView底部边缘的y坐标
                int bottom = location[1] + errorView.getHeight();
                //减去rect的底部得到滚动距离
                int scroll = bottom - rect.bottom;
                // Scrolls vertically to the computed distance plus a fixed 10 pixels; horizontal
                // scroll is always reset to 0.
                scrollView.scrollTo(0, scroll+10);
            }
        });
    }


}
