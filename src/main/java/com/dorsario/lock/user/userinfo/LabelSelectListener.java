/*
 * Bridges BubbleLayout selection changes to the label fragment. Each listener keeps one fragment
 * and one label list from creation, and on every change passes that same list, the item position
 * and the new selected flag to updateLabelSelection.
 */
package com.dorsario.lock.user.userinfo;

import com.dorsario.component.views.BubbleLayout;

import java.util.List;

final class LabelSelectListener implements BubbleLayout.OnItemSelectionChangeListener {
    private final GuideLabelUserinfoFragment fragment;
    private final List labels;

    private LabelSelectListener(GuideLabelUserinfoFragment fragment, List labels) {
        this.fragment = fragment;
        this.labels = labels;
    }

    public static BubbleLayout.OnItemSelectionChangeListener create(GuideLabelUserinfoFragment fragment, List labels) {
        return new LabelSelectListener(fragment, labels);
    }

    @Override
    public void onItemSelectionChanged(int position, boolean selected) {
        fragment.updateLabelSelection(labels, position, selected);
    }
}
