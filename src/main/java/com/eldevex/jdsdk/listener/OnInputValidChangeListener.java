/*
 * Callback told whether all watched input fields are filled in.
 */
package com.eldevex.jdsdk.listener;

public interface OnInputValidChangeListener {
    void onInputValidChange(boolean isValid);
}
