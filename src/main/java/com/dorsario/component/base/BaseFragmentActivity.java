package com.dorsario.component.base;

public class BaseFragmentActivity extends android.support.v7.app.AppCompatActivity {
}
