/*
 * Fragment showing the custom-view layout: onCreateView inflates it without attaching it to the
 * container, and onViewCreated looks up its calendar view.
 */
package com.dorsario.lock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.views.CalendarView;
import com.dorsario.lock.lite.R;

public class UiFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager; attaching here as well
        // would add it twice.
        return inflater.inflate(R.layout.fragment_custom_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CalendarView calendarView = (CalendarView) view.findViewById(R.id.calendar_view);
    }
}
