package com.dorsario.component.editText;

public enum PasswordType {
    NUMBER
}
