/*
 * Watches a group of EditTexts and, after every change to any of them, tells the listener whether
 * all of them hold text. The builder makes one watcher per group, attaches it to each field, and
 * sets the button's enabled state once from the current text. Later changes reach the button only
 * through the listener. The listener is static, so one listener serves every watcher and the last
 * one set replaces the rest.
 */
package com.eldevex.jdsdk.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.eldevex.jdsdk.listener.OnInputValidChangeListener;

/**
 * Tells the listener whether all watched fields are filled in, each time one of them changes.
 */
public class InputWatcher implements TextWatcher {
    private static OnInputValidChangeListener listener;
    private final EditText[] editTexts;

    private InputWatcher(EditText[] editTexts) {
        this.editTexts = editTexts;
    }

    public static void setOnInputValidChangeListener(OnInputValidChangeListener validChangeListener) {
        listener = validChangeListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Changes are ignored until a listener is set.
        if (listener != null) {
            listener.onInputValidChange(isValid());
        }
    }

    private boolean isValid() {
        for (EditText editText : editTexts) {
            // Any empty field makes the group invalid. An empty group counts as valid.
            if (TextUtils.isEmpty(editText.getText())) {
                return false;
            }
        }
        return true;
    }

    public static class InputWatcherBuilder {
        private final Button button;

        public InputWatcherBuilder(Button button) {
            this.button = button;
        }

        public InputWatcher addEditTexts(EditText... editTexts) {
            InputWatcher watcher = new InputWatcher(editTexts);
            for (EditText editText : editTexts) {
                editText.addTextChangedListener(watcher);
            }
            button.setEnabled(watcher.isValid());
            return watcher;
        }
    }
}
