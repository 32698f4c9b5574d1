package com.dorsario.lock.key.listeners;

public class EffectiveKeysDialog {
}
