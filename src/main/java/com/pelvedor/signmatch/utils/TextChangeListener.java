/*
 * Formats a phone number while it is typed, using the platform formatter, and adds two behaviours:
 * the keyboard is hidden once the formatted text reaches 14 characters, and a lone leading zero is
 * removed.
 */
package com.pelvedor.signmatch.utils;

import android.app.Activity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.widget.EditText;

public class TextChangeListener extends PhoneNumberFormattingTextWatcher {

    private Activity activity;
    private EditText editText;

    public TextChangeListener(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        super.afterTextChanged(s);

        // The check runs on the formatted text, so 14 counts the separators the superclass
        // inserts, not only digits.
        if (s.length() == 14) {
            Utils.hideKeyboard(activity);
        }
    }

    @Override
    public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);

        // Only a single inserted character is checked. The field is cleared only if it then holds
        // just "0", and setText calls this watcher again with empty text.
        if (count == 1) {
            if (editText.getText().toString().equals("0")) {
                editText.setText("");
            }
        }
    }
}
