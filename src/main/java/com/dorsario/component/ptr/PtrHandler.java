package com.dorsario.component.ptr;

public interface PtrHandler {
}
