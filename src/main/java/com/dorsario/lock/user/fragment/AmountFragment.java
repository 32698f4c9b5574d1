/*
 * A screen that shows the user's account balance, read from app preferences, inside a title-bar
 * host activity that open starts with this fragment's class and title. On attach, a logged-out
 * user is sent to login and the host activity is finished. Once the view exists, the balance text
 * is set and part of it is colored, by a rule that depends on the device language.
 */
package com.dorsario.lock.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.helper.ViewUtils;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.user.view.MoneyView;

/**
 * 账户余额
 */
public class AmountFragment extends BaseFragment {
    private MoneyView moneyView;

    public static void open(Context context) {
        context.startActivity(TitleBarFragmentActivity.createIntent(context, context.getString(R.string.my_user_amount),
                null,  AmountFragment.class));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The login check runs at attach time, before any view is inflated, and finishes the host
        // activity after starting login.
        if (!UserSession.isLoggedIn(getContext())) {
            LoginFragment.startLogin(getContext());
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_amount, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadBalance();
    }

    private void bindViews(View view) {
        moneyView = (MoneyView) view.findViewById(R.id.tv_less_money);
    }

    private void loadBalance(){
        showBalance(AppPreferences.getMoney(getContext()));
    }

    private void showBalance(String balance){
        moneyView.setMoneyText(balance);
        // "zh".endsWith(language) holds when the language code is "zh" or a suffix of it; in that
        // case the MoneyView's own text is highlighted from offset 4 to the end.
        if ("zh".endsWith(getResources().getConfiguration().locale.getLanguage())) {
            ViewUtils.highlightToEnd(moneyView, moneyView.getText().toString(), 4);
        } else {
            // For other languages, coloring is skipped entirely when the balance is empty.
            if (!TextUtils.isEmpty(balance)) {
                // Colors from the first digit of the label text plus the trimmed balance to the
                // end. If the combined text were "Available: 12.50", the first digit is at index
                // 11, so "12.50" is colored.
                String content = getString(R.string.my_canuse_amount) + balance.trim();
                // 从第一个数字开始着色
                int start = 0;
                // If there is no digit at all, start stays 0 and the whole text is colored.
                for (int c = 0; c < content.length(); c++) {
                    if (content.charAt(c) >= '0' && content.charAt(c) <= '9') {
                        start = c;
                        break;
                    }
                }
                ViewUtils.colorText(moneyView, content, start, content.length());
            }
        }
    }
}
