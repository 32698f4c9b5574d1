package com.dorsario.lock.pass.domain;

public enum KeyCategory {
    HOME, GATE, DSLOCK
}
