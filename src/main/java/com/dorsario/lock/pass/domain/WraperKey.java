package com.dorsario.lock.pass.domain;

public class WraperKey {
}
