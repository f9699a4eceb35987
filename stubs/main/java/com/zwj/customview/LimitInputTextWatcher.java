/** Stand-in for the unserved com.zwj.customview library: removes typed characters that match a regex. */
package com.zwj.customview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class LimitInputTextWatcher implements TextWatcher {

    private final EditText editText;
    private final String regex;

    /** regex: the characters that are not allowed. */
    public LimitInputTextWatcher(EditText editText, String regex) {
        this.editText = editText;
        this.regex = regex;
    }

    /** Called after characters matching the regex were removed. */
    public void onInputInconformityCharacter() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String allowed = text.replaceAll(regex, "");
        if (!allowed.equals(text)) {
            editText.setText(allowed);
            editText.setSelection(allowed.length());
            onInputInconformityCharacter();
        }
    }
}
