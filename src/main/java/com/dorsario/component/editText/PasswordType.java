package com.dorsario.component.editText;

/**
 * What a GridPasswordView accepts: digits, text, text shown in clear, or web password text.
 */
public enum PasswordType {
    NUMBER, TEXT, TEXTVISIBLE, TEXTWEB
}
