package com.selrevex.bluetoothcontroller.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * TextWatcher for an input with a clear icon: the icon shows only while there is text and
 * empties the input when tapped. With a regex, characters matching it are removed as they are
 * typed and onInputInconformityCharacter() is called; a null regex allows everything.
 */
public abstract class ClearAndLimitInputTextWatcher implements TextWatcher {

    private final EditText editText;
    private final ImageView ivClear;
    private final String regex;

    public ClearAndLimitInputTextWatcher(EditText editText, ImageView ivClear, String regex) {
        this.editText = editText;
        this.ivClear = ivClear;
        this.regex = regex;
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearAndLimitInputTextWatcher.this.editText.setText("");
            }
        });
        updateClearIcon(editText.getText());
    }

    /** Called when typed characters were removed because they match the regex. */
    public abstract void onInputInconformityCharacter();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (regex != null) {
            String text = s.toString();
            String allowed = text.replaceAll(regex, "");
            if (!allowed.equals(text)) {
                // setText runs this watcher again with the allowed text, which updates the icon.
                editText.setText(allowed);
                editText.setSelection(allowed.length());
                onInputInconformityCharacter();
                return;
            }
        }
        updateClearIcon(s);
    }

    private void updateClearIcon(CharSequence text) {
        ivClear.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
