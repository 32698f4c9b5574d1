package com.dorsario.component.qrcode;

public class QrcodeScannerActivity extends android.app.Activity {
}
