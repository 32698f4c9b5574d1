/*
 * Replaces every character of the shown text with the first character of the given mask string
 * while keeping the text's length, so each typed character appears as one mask character.
 */
package com.dorsario.component.editText;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * 实现密码变换
 */

public class PasswordTransformation extends PasswordTransformationMethod {

    String password;

    public PasswordTransformation(String password) {
        super();
        this.password = password;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // A lazy view over the source text; the characters are masked when read, not copied.
        return new MaskedCharSequence(source);
    }

    private class MaskedCharSequence implements CharSequence {
        private CharSequence sequence;

        public MaskedCharSequence(CharSequence source) {
            this.sequence = source;
        }

        @Override
        public int length() {
            return sequence.length();
        }

        @Override
        public char charAt(int index) {
            // The index is ignored, so "123" reads as three copies of the mask character.
            return password.charAt(0);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Sub-ranges are wrapped again so they stay masked.
            return new MaskedCharSequence(sequence.subSequence(start, end));
        }
    }
}
