/*
 * Entry screen whose three views share one click handler. Applying for a public key and viewing
 * earlier applications both require a logged-in user and otherwise start the login screen. The
 * help entry opens a web page titled from a string resource. The help address is built once, at
 * construction, from ServiceManager.staticBaseUrl.
 */
package com.dorsario.lock.key;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.webkit.WebViewFragment;

/**
 * Public (community) keys: apply for the key of a house in a community, see the applications
 * made so far, or read how applying works.
 */
public class KeyApplyPublicFragment extends BaseFragment implements View.OnClickListener {

    private final String applyHelpUrl;

    public KeyApplyPublicFragment() {
        // staticBaseUrl is read when the fragment is constructed, so a later change to it does not
        // reach an existing instance, and a null value throws here.
        applyHelpUrl = ServiceManager.staticBaseUrl.concat("/projects/20160804yindao/apply.html");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_apply_public, container, false);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        root.findViewById(R.id.btn_apply_public_key).setOnClickListener(this);
        root.findViewById(R.id.tv_apply_record).setOnClickListener(this);
        root.findViewById(R.id.tv_tips_for_apply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply_public_key:
                // Login is checked at click time, not when the view is built, so logging in
                // elsewhere takes effect without recreating this screen.
                if (UserSession.isLoggedIn(getContext())) {
                    KeyApplyFragment.start(getContext());
                } else {
                    LoginFragment.startLogin(getContext());
                }
                break;
            case R.id.tv_apply_record:
                if (UserSession.isLoggedIn(getContext())) {
                    KeyApplyRecordFragment.launch(getContext());
                } else {
                    LoginFragment.startLogin(getContext());
                }
                break;
            case R.id.tv_tips_for_apply:
                // Help needs no login; the page title comes from a string resource and the hosting
                // activity is passed to WebViewFragment.open.
                WebViewFragment.open(applyHelpUrl, getString(R.string.help_for_apply_public_key), getActivity());
                break;
        }
    }
}
