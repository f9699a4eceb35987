package com.selrevex.bluetoothcontroller.ui;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zwj.customview.LimitInputTextWatcher;

/**
 * TextWatcher for an input with a clear icon: the icon shows only while there is text and
 * empties the input when tapped. With a regex, characters matching it are removed as they are
 * typed and onInputInconformityCharacter() is called; a null regex allows everything.
 */
public abstract class ClearAndLimitInputTextWatcher extends LimitInputTextWatcher {

    private final EditText editText;
    private final ImageView ivClear;
    private final String regex;

    public ClearAndLimitInputTextWatcher(EditText editText, ImageView ivClear, String regex) {
        super(editText, regex);
        this.editText = editText;
        this.ivClear = ivClear;
        this.regex = regex;
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearAndLimitInputTextWatcher.this.editText.setText("");
            }
        });
        updateClearIcon();
    }

    /** Called when typed characters were removed because they match the regex. */
    @Override
    public abstract void onInputInconformityCharacter();

    @Override
    public void afterTextChanged(Editable s) {
        if (regex != null) {
            super.afterTextChanged(s);
        }
        updateClearIcon();
    }

    private void updateClearIcon() {
        ivClear.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
