package com.dorsario.lock.key.bean;

public class KeyInvitedVisitorBean {
}
