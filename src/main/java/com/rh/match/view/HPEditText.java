/*
 * Regroups the field's text after every change: afterTextChanged strips the spaces, inserts one
 * before every fourth character, and writes the result back only when it differs from what is
 * there. The formatting flag guards that write, which itself fires the watcher again.
 */
package com.rh.match.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for a bank card number, shown in groups of four: "6222021234567890" reads
 * "6222 0212 3456 7890". getText() keeps the spaces.
 */
public class HPEditText extends EditText {
    /**
     * True only while the watcher replaces the text, so the nested afterTextChanged call that the
     * replace causes returns at once.
     */
    private boolean formatting = false;

    public HPEditText(Context context) {
        this(context, null);
    }

    public HPEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public HPEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String digits = s.toString().replace(" ", "");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    // The i > 0 test keeps a space off the front: "62220" becomes "6222 0".
                    if (i > 0 && i % 4 == 0) {
                        sb.append(' ');
                    }
                    sb.append(digits.charAt(i));
                }
                if (!sb.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), sb.toString());
                    formatting = false;
                    // Runs after the flag is cleared; the cursor goes to the end, also after an
                    // edit in the middle of the number.
                    setSelection(s.length());
                }
            }
        });
    }
}
