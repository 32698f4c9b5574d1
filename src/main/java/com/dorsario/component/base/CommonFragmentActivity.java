package com.dorsario.component.base;

public class CommonFragmentActivity extends BaseFragmentActivity {
}
