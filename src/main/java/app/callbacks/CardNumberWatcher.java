/*
 * Formats a card number field as the user types and reacts to what it holds. After each edit it
 * inserts a space so the digits fall into groups of four, picks a card-brand icon from the leading
 * digits, and moves focus to the expiry field once the number is complete. Every view it touches
 * is reached through the owning fragment's binding, which must be non-null whenever a callback
 * runs. Only afterTextChanged does work; the other two callbacks just reject a null argument.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import com.teldato.livebets.databinding.CardInfoBinding;
import app.enums.EnumOrdinals;
import com.teldato.livebets.R;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds only the fragment reference and keeps no state between edits, so each callback works from
 * the field's current text alone.
 */
public final class CardNumberWatcher implements TextWatcher {
   public final CardInfoFragment fragment;

   public CardNumberWatcher(CardInfoFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void afterTextChanged(Editable s) {
      Intrinsics.checkNotNullParameter(s, "s");
      // The trimmed text and its length are taken before any change here; the later length checks
      // use this pre-insertion value, while the icon lookup reads the field again.
      String text = StringsKt.trim(s.toString()).toString();
      int length = text.length();
      CardInfoFragment fragment = this.fragment;
      // groups the digits in blocks of four
      if (length > 0 && length % 5 == 0) {
         // A space goes in before the last character when the trimmed length reaches 5, 10 or 15.
         // Typing the fifth digit turns "12345" into "1234 5", and the ninth turns "1234 56789"
         // into "1234 5678 9".
         int last = length - 1;
         String tail = text.substring(last, length);
         Intrinsics.checkNotNullExpressionValue(tail, "this as java.lang.String\u2026ing(startIndex, endIndex)");
         String head = text.substring(0, last);
         Intrinsics.checkNotNullExpressionValue(head, "this as java.lang.String\u2026ing(startIndex, endIndex)");
         text = head + " " + tail;
         CardInfoBinding binding = fragment.binding;
         Intrinsics.checkNotNull(binding);
         // The watcher is removed before setText and added back after it, because setText fires
         // afterTextChanged again and would otherwise run this method on its own output.
         binding.editNumber.removeTextChangedListener(this);
         binding = fragment.binding;
         Intrinsics.checkNotNull(binding);
         binding.editNumber.setText(text);
         binding = fragment.binding;
         Intrinsics.checkNotNull(binding);
         binding.editNumber.addTextChangedListener(this);
         binding = fragment.binding;
         Intrinsics.checkNotNull(binding);
         // Puts the cursor after the rewritten text so the next typed digit lands at the end.
         binding.editNumber.setSelection(text.length());
      }

      // From four characters on, the brand is taken from the field's current text, which already
      // holds any space just inserted; below four the icon is cleared.
      if (length >= 4) {
         CardInfoBinding binding = fragment.binding;
         Intrinsics.checkNotNull(binding);
         String cardNumber = binding.editNumber.getText().toString();
         Intrinsics.checkNotNullParameter(cardNumber, "cardNumber");
         // card type from the number prefix: 1 unknown, 2 Visa, 3 Mastercard, 4 Discover, 5 Amex
         int cardType;
         if (cardNumber.length() >= 4) {
            String prefix = cardNumber.substring(0, 1);
            Intrinsics.checkNotNullExpressionValue(prefix, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            // Checks run in order and the first match wins. A leading "4" gives 2, a two-digit
            // prefix from 51 to 55 gives 3, 34 or 37 gives 5, "6011" gives 4, and anything else
            // gives 1.
            if (Intrinsics.areEqual(prefix, "4")) {
               cardType = 2;
            } else {
               prefix = cardNumber.substring(0, 2);
               Intrinsics.checkNotNullExpressionValue(prefix, "this as java.lang.String\u2026ing(startIndex, endIndex)");
               // The two-digit prefix plus a comma is searched in a comma-ended list, so "52"
               // matches as "52," and only whole entries count.
               if (StringsKt.contains("51,52,53,54,55,", prefix.concat(","), false)) {
                  cardType = 3;
               } else {
                  prefix = cardNumber.substring(0, 2);
                  Intrinsics.checkNotNullExpressionValue(prefix, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                  if (StringsKt.contains("34,37,", prefix.concat(","), false)) {
                     cardType = 5;
                  } else {
                     prefix = cardNumber.substring(0, 4);
                     Intrinsics.checkNotNullExpressionValue(prefix, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                     if (Intrinsics.areEqual(prefix, "6011")) {
                        cardType = 4;
                     } else {
                        cardType = 1;
                     }
                  }
               }
            }
         } else {
            cardType = 1;
         }

         binding = fragment.binding;
         Intrinsics.checkNotNull(binding);
         // cardType passes through EnumOrdinals.ordinal before the switch; cases 1 to 4 select the
         // four brand drawables, and any other value shows a transparent image.
         switch (EnumOrdinals.ordinal(cardType)) {
            case 1:
               binding.cardView.setImageResource(R.drawable.ic_visa);
               break;
            case 2:
               binding.cardView.setImageResource(R.drawable.ic_mastercard);
               break;
            case 3:
               binding.cardView.setImageResource(R.drawable.ic_discover);
               break;
            case 4:
               binding.cardView.setImageResource(R.drawable.ic_amex);
               break;
            default:
               binding.cardView.setImageResource(android.R.color.transparent);
         }
      } else {
         CardInfoBinding binding = fragment.binding;
         Intrinsics.checkNotNull(binding);
         binding.cardView.setImageResource(android.R.color.transparent);
      }

      // 19 characters is sixteen digits plus the three inserted spaces, as in "1234 5678 9012
      // 3456"; at that length focus jumps to the expiry field.
      if (text.length() == 19) {
         CardInfoBinding binding = fragment.binding;
         Intrinsics.checkNotNull(binding);
         binding.editDate.requestFocus();
      }
   }

   @Override
   public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // Required by TextWatcher; only the null check runs.
      Intrinsics.checkNotNullParameter(s, "s");
   }

   @Override
   public final void onTextChanged(CharSequence s, int start, int before, int count) {
      Intrinsics.checkNotNullParameter(s, "s");
   }
}
