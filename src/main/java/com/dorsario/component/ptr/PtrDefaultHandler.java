package com.dorsario.component.ptr;

public abstract class PtrDefaultHandler implements PtrHandler {
}
