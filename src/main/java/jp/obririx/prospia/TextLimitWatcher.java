/*
 * Keeps the input dialog's text within InputDialogState's limits. On every change it enables the
 * negative button only if the text passes the length, line-count and character-filter checks.
 * After a change, text longer than maxLength is cut back to that length unless the input method is
 * still composing.
 */
package jp.obririx.prospia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.Button;

public final class TextLimitWatcher implements TextWatcher {
    public final InputDialogState state;
    public int previousLength;
    public TextLimitWatcher(InputDialogState state) {
        this.state = state;
        previousLength = 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        previousLength = s.toString().length();
        final AlertDialog dialog=state.dialog;
        final Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null) {
            final int length = s.toString().length();
            // The line check runs only when maxLineCount is above 1; with the default of 1, only
            // the length bounds and the filter apply.
            boolean enabled = length >= state.minLength && length<=state.maxLength;
            if (enabled) {
                if (state.maxLineCount > 1) {
                    enabled = false;

                    String sep = System.getProperty("line.separator");
                    // The limit -1 keeps trailing empty strings, so text ending in a line
                    // separator counts one more line: a separator followed by nothing gives 2.
                    String lines[] = s.toString().split(sep, -1);
                    int lineCount = 0;

                    // Long lines count as several wrapped lines
                    for (int i = 0; i < lines.length; i++) {
                        lineCount++;
                        if (lines[i].length() > state.maxLineLength) {
                            // With maxLineLength 10, a 25-character line counts 1 + 24/10 = 3
                            // lines, and an exact 20 counts 1 + 19/10 = 2. A maxLineLength of 0
                            // throws here.
                            lineCount += (lines[i].length() - 1) / state.maxLineLength;
                        }
                    }

                    // Example: maxLineCount 3, maxLineLength 10 and lines of 25 and 4 characters
                    // give 3 + 1 = 4 lines, which disables the button.
                    if (lineCount <= state.maxLineCount) {
                        enabled = true;
                    }
                }
            }
            if (enabled) {
                String pattern = null;
                switch (state.filterType) {
                    case 0:
                        break;
                    case 1:
                        pattern="^[\\u0020-\\u007E]+$";
                        break;
                    case 2:
                        pattern="^[0-9A-Za-z]+$";
                        break;
                    case 3:
                        pattern="^[A-Za-z]+$";
                        break;
                    case 4:
                        pattern="^[0-9-]+$";
                        break;
                    case 5:
                        pattern="^[a-z]+$";
                        break;
                    case 6:
                        pattern="^[A-Z]+$";
                        break;
                    case 7:
                        pattern="^[0-9A-Fa-f]+$";
                        break;
                }
                // Every pattern needs at least one character, so empty text fails any filter. For
                // example, type 4 accepts 12-34 and rejects 12a.
                if (state.filterType != 0 && !s.toString().matches(pattern)) {
                    enabled = false;
                }
            }
            button.setEnabled(enabled);
        }
    }


    @Override
    public void afterTextChanged(Editable edit) {
        int length=edit.toString().length();
        // previousLength is the length onTextChanged recorded; text shorter than it is never
        // trimmed.
        if(length<previousLength)return;
        boolean successful = true;

        final Object[] spans = edit.getSpans(0, edit.length(), Object.class);

        // Do not trim while the input method is still composing text
        if (spans != null) {
            for (Object obj : spans) {
                if ((edit.getSpanFlags(obj) & (Spanned.SPAN_COMPOSING)) == Spanned.SPAN_COMPOSING) {
                    successful = false;
                    break;
                }
            }
        }

        if (successful) {
            if (length > state.maxLength) {
                // Example: with maxLength 10, 13 characters and the cursor at 13 leave the first
                // 10 characters with the cursor at 10; a cursor at 4 stays at 4.
                int cursor = state.inputField.getSelectionStart();
                if (cursor > state.maxLength)
                    cursor = state.maxLength;
                state.inputField.setText(edit.toString().substring(0, state.maxLength));
                state.inputField.setSelection(cursor);
            }
        }
    }


}
