package com.dorsario.component.editText.imebugfixer;

public class ImeDelBugFixedEditText extends android.widget.EditText {
    public ImeDelBugFixedEditText(android.content.Context context, android.util.AttributeSet attrs) { super(context, attrs); }
}
