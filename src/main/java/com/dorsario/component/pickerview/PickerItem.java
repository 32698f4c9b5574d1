/*
 * Builds a TimePickerDialog whose confirmed time goes to two optional listeners. The Builder fills
 * a Config and passes it, with the listeners, to the private constructor. onPicked then calls the
 * select listener and then the pick listener, each with the same milliseconds.
 */
package com.dorsario.component.pickerview;

import android.content.Context;

import com.dorsario.component.pickerview.data.Type;
import com.dorsario.component.pickerview.listener.OnPickListener;
import com.dorsario.component.pickerview.listener.OnPickerSelectListener;

/**
 * The time picker dialog used by the share and smart-door screens; its listeners receive the
 * PickerItem and the confirmed time in milliseconds.
 */
public class PickerItem extends TimePickerDialog {
    private final OnPickerSelectListener selectListener;
    private final OnPickListener pickListener;

    private PickerItem(Context context, Config config, OnPickerSelectListener selectListener, OnPickListener pickListener) {
        super(context, config);
        this.selectListener = selectListener;
        this.pickListener = pickListener;
    }

    @Override
    protected void onPicked(long millis) {
        // This override does not call the base onPicked, so an OnDateSetListener in the config is
        // not called here.
        if (selectListener != null) {
            selectListener.onPickerSelected(this, millis);
        }
        if (pickListener != null) {
            pickListener.onPick(this, millis);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * The same Config object goes to every dialog this Builder builds, without a copy. Setter
         * calls made after build change what a built dialog reads when it refreshes its wheels.
         */
        private final Config config = new Config();
        private OnPickerSelectListener selectListener;
        private OnPickListener pickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnSelectListener(OnPickerSelectListener listener) {
            this.selectListener = listener;
            return this;
        }

        /**
         * Alias of setOnSelectListener. Both set the same field, so the later call wins.
         */
        public Builder setOnTimeSelectedListener(OnPickerSelectListener listener) {
            return setOnSelectListener(listener);
        }

        /**
         * This method sets the OnPickListener, which runs after the select listener.
         */
        public Builder setOnTimeSelectListener(OnPickListener listener) {
            this.pickListener = listener;
            return this;
        }

        public Builder setType(Type type) {
            config.type = type;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            config.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillis(long millis) {
            config.minMillis = millis;
            return this;
        }

        /**
         * setMinTime, setMaxTime and setSelectedTime only forward to their millis counterparts.
         */
        public Builder setMinTime(long millis) {
            return setMinMillis(millis);
        }

        public Builder setMaxMillis(long millis) {
            config.maxMillis = millis;
            return this;
        }

        public Builder setMaxTime(long millis) {
            return setMaxMillis(millis);
        }

        public Builder setCurrentMillis(long millis) {
            config.currentMillis = millis;
            return this;
        }

        public Builder setSelectedTime(long millis) {
            return setCurrentMillis(millis);
        }

        public PickerItem build() {
            return new PickerItem(context, config, selectListener, pickListener);
        }
    }
}
