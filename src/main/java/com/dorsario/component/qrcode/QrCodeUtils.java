package com.dorsario.component.qrcode;

public class QrCodeUtils {
}
