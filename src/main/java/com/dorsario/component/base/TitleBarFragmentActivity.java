package com.dorsario.component.base;

public class TitleBarFragmentActivity extends BaseFragmentActivity {
}
