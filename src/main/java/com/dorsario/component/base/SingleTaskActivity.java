package com.dorsario.component.base;

public class SingleTaskActivity extends CommonFragmentActivity {
}
