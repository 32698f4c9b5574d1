package com.dorsario.component.views;

public class PinnedHeaderExpandableListView extends android.widget.ExpandableListView {
}
