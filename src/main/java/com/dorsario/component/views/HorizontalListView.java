package com.dorsario.component.views;

public class HorizontalListView extends android.widget.AdapterView<android.widget.ListAdapter> {
}
