/*
 * Switch listener that binds one list row and its KeyBean to KeyControlHouseFragment, so a toggle
 * tells the fragment which row and which key changed, along with the new checked state.
 */
package com.dorsario.lock.key;

import android.widget.CompoundButton;

import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.key.bean.KeyBean;


final class KeyControlHouseCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final KeyControlHouseFragment arg$1;
    private final CommonListItemView arg$2;
    /**
     * The three values are fixed at creation, so each row needs its own instance for the fragment
     * to learn which row and key were toggled.
     */
    private final KeyBean arg$3;

    private KeyControlHouseCheckedListener(KeyControlHouseFragment keyControlHouseFragment, CommonListItemView commonListItemView, KeyBean keyBean) {
        this.arg$1 = keyControlHouseFragment;
        this.arg$2 = commonListItemView;
        this.arg$3 = keyBean;
    }

    public static CompoundButton.OnCheckedChangeListener lambdaFactory$(KeyControlHouseFragment keyControlHouseFragment, CommonListItemView commonListItemView, KeyBean keyBean) {
        return new KeyControlHouseCheckedListener(keyControlHouseFragment, commonListItemView, keyBean);
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Arguments go in the order row, key, button, new state, matching onKeyCheckChanged's
        // parameters.
        this.arg$1.onKeyCheckChanged(this.arg$2, this.arg$3, compoundButton, z);
    }
}
