/*
 * Click listener bound to one TargetKeySelectFragment through create; each click on the view it is
 * set on is passed, with that view, to the fragment's onOkClick.
 */
package com.dorsario.lock.key.keychain;

import android.view.View;

final class TargetKeySecondClickListener implements View.OnClickListener
{
    private final TargetKeySelectFragment fragment;

    private TargetKeySecondClickListener(TargetKeySelectFragment fragment)
    {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(TargetKeySelectFragment fragment)
    {
        return new TargetKeySecondClickListener(fragment);
    }

    @Override
    public void onClick(View v)
    {
        fragment.onOkClick(v);
    }
}
