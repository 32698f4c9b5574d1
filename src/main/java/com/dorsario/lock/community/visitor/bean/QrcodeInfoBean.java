/*
 * Serializable, so the type of villageInfo must also be Serializable for Java serialization to
 * succeed.
 */
package com.dorsario.lock.community.visitor.bean;

import java.io.Serializable;

/**
 * What a visitor share is about: the house (village, building, floor, room and its address) the
 * one-time password or QR code opens.
 */
public class QrcodeInfoBean implements Serializable {
    public CreateVisitorBean.KeyInfo villageInfo;
}
