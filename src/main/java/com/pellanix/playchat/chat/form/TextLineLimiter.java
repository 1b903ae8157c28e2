/*
 * Keeps an EditText within a line limit by saving the text before each edit and putting it back
 * when the edit goes past the limit.
 */
package com.pellanix.playchat.chat.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextLineLimiter implements TextWatcher {
    private final int maxLines;
    private final EditText editText;
    String previousString = "";
    public TextLineLimiter(EditText editText, int maxLines) {
        this.editText = editText;
        this.maxLines = maxLines;
    }
    public void beforeTextChanged(CharSequence s,int start,int count,int after){
        // Saved on every change, so the restore only undoes the latest edit.
        previousString=s.toString();
    }
    public void onTextChanged(CharSequence s, int start, int before,int count){
    }
    // Reverts to the previous text when the edit exceeds the allowed line count
    public void afterTextChanged(Editable s) {
        if (editText.getLineCount() > maxLines) {
            editText.setText(previousString);
            // Puts the cursor at the end of the restored text.
            editText.setSelection(editText.length());
        }
    }
}
