/*
 * Login-method choice screen whose only behavior is handing view creation to BaseFragment's
 * default, with no views of its own.
 */
package com.dorsario.lock.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.base.BaseFragment;

/**
 * 登录方式选择界面
 */
public class LoginWayFragment extends BaseFragment {
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return super.onCreateView(inflater, container, savedInstanceState);
   }


}
