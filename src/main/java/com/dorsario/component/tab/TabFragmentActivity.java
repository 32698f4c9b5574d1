package com.dorsario.component.tab;

public class TabFragmentActivity extends com.dorsario.component.base.BaseFragmentActivity {
}
