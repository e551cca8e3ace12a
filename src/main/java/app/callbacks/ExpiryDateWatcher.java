/*
 * Keeps an expiry field in MM/YY form as the user types, and shows or clears an error on the field
 * after each change. onTextChanged records whether the edit removed characters. At exactly two
 * characters, afterTextChanged uses that record to decide between appending a slash and dropping
 * the second digit. The error clears only for a five-character entry whose first two characters
 * are a month from 01 to 12 and whose last two are not below the current two-digit year. A valid
 * entry also moves focus to the code field.
 */
package app.callbacks;

import android.text.TextWatcher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Formats the card expiry date as MM/YY while typing and validates it. */
public final class ExpiryDateWatcher implements TextWatcher {
    /**
     * True when the last edit replaced or removed characters (before != 0), as a backspace does.
     * onTextChanged sets it before afterTextChanged reads it.
     */
    public boolean lastChangeAdded;
    public final CardInfoFragment owner;

    public ExpiryDateWatcher(CardInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(android.text.Editable s) {
        Intrinsics.checkNotNullParameter(s, "s");
        // Length is measured after trimming, so leading and trailing spaces are not counted.
        String text = StringsKt.trim(s.toString()).toString();
        int length = text.length();
        boolean valid = true;
        if (length >= 2) {
            try {
                String monthStr = text.substring(0, 2);
                Intrinsics.checkNotNullExpressionValue(monthStr, "this as java.lang.String…ing(startIndex, endIndex)");
                int month = Integer.parseInt(monthStr);
                // Text shorter than two characters keeps valid true at this point, but the length
                // check below still turns it false.
                valid = 1 <= month && month < 13;
            } catch (NumberFormatException e) {
                valid = false;
            }
        }
        // only a complete date (MM/YY) not in a past year counts as valid
        if (length == 5) {
            // Everything from index 3 on is read as the year, and the character at index 2 is
            // skipped. In the year 2031, currentYear is 31, so 12/30 fails and 12/31 passes.
            String yearStr = text.substring(3);
            Intrinsics.checkNotNullExpressionValue(yearStr, "this as java.lang.String).substring(startIndex)");
            int currentYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) % 100;
            try {
                if (Integer.parseInt(yearStr) < currentYear) {
                    valid = false;
                }
            } catch (NumberFormatException e) {
                valid = false;
            }
        } else {
            valid = false;
        }
        CardInfoFragment owner = this.owner;
        if (length == 2) {
            // Typing 1 then 2 gives 12 with no removal, so the field becomes 12/. Backspacing 12/
            // to 12 sets lastChangeAdded, so the field becomes 1 and the digit before the slash
            // goes too.
            String formatted1 = this.lastChangeAdded ? text.substring(0, length - 1) : text + '/';
            Intrinsics.checkNotNullExpressionValue(formatted1, "this as java.lang.String…ing(startIndex, endIndex)");
            Intrinsics.checkNotNull(owner.binding);
            com.teldato.livebets.databinding.CardInfoBinding cardInfoBinding = owner.binding;
            // The watcher detaches itself around setText so the rewrite does not re-enter
            // afterTextChanged. The cursor is then moved to the end of the new text.
            cardInfoBinding.editDate.removeTextChangedListener(this);
            owner.binding.editDate.setText(formatted1);
            owner.binding.editDate.addTextChangedListener(this);
            owner.binding.editDate.setSelection(formatted1.length());
        }
        // valid was computed from the text before any rewrite above, so after the two-character
        // case it is always false and the error is shown.
        if (valid) {
            Intrinsics.checkNotNull(owner.binding);
            com.teldato.livebets.databinding.CardInfoBinding cardInfoBinding2 = owner.binding;
            cardInfoBinding2.editDate.setError(null);
            owner.binding.editCode.requestFocus();
        } else {
            Intrinsics.checkNotNull(owner.binding);
            String errMsg = owner.getString(com.teldato.livebets.R.string.err_card_expdate_invalid);
            com.teldato.livebets.databinding.CardInfoBinding cardInfoBinding3 = owner.binding;
            cardInfoBinding3.editDate.setError(errMsg);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Intrinsics.checkNotNullParameter(s, "s");
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        Intrinsics.checkNotNullParameter(s, "s");
        this.lastChangeAdded = before != 0;
    }
}
