/*
 * Keeps a button enabled only while a watched text field holds exactly six characters, rechecking
 * on every text change.
 */
package com.pelteria.app.digispeedometer;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public class ButtonEnabler implements TextWatcher {

    public final Button button;

    public ButtonEnabler(Button button) { this.button = button; }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Compares the full new text's length: "12345" disables, "123456" enables, "1234567"
        // disables again.
        button.setEnabled(charSequence.toString().length() == 6);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
