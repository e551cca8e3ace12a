/*
 * Single click handler shared by several screens, where the action code given at construction
 * decides which fragment type the stored fragment is cast to and what the click does. Code 0
 * validates and submits the card form of CardInfoFragment, and 1 pops the back stack from
 * InfoFragment. Codes 2 and 3 navigate from the lock and login screens, and any other code
 * finishes registration. FragmentNavListener uses the same pairing of codes to fragment types for
 * its own clicks.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import com.teldato.livebets.databinding.CardInfoBinding;
import app.utils.KeyboardUtils;
import com.teldato.livebets.InfoFragment;
import com.teldato.livebets.LockFragment;
import com.teldato.livebets.LoginFragment;
import com.teldato.livebets.R;
import com.teldato.livebets.RegisterFragment;
import androidx.core.os.BundleKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The cast in each case throws ClassCastException if the fragment does not match the action code,
 * so the two constructor arguments must be paired correctly.
 */
public final class FragmentButtonListener implements View.OnClickListener {
   public final int action;
   public final Fragment fragment;

   public FragmentButtonListener(int action, Fragment fragment) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      Fragment fragment = this.fragment;
      switch (this.action) {
         case 0: {
            // validates the card input and hands it over as "requestDirect" result
            CardInfoFragment card = (CardInfoFragment) fragment;
            Intrinsics.checkNotNullParameter(card, "this$0");
            CardInfoBinding binding = card.binding;
            Intrinsics.checkNotNull(binding);
            // Fields are checked in the order number, expiry, code. The first one that fails gets
            // an error and the handler returns, so at most one field is flagged per click. The
            // required length of 19 includes the spaces CardNumberWatcher inserts, so a full
            // sixteen-digit number is needed.
            if (binding.editNumber.getText().length() < 19) {
               binding = card.binding;
               Intrinsics.checkNotNull(binding);
               binding.editNumber.setError(card.getString(R.string.err_cardnum_invalid));
               // The field error is set even when the fragment has no activity; only the
               // UiUtils.showError message, which needs an activity, is skipped in that case.
               if (card.getActivity() == null) {
                  return;
               }

               FragmentActivity activity = card.requireActivity();
               String message = card.getString(R.string.err_cardnum_invalid);
               Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.err_cardnum_invalid)");
               UiUtils.showError(activity, message);
               return;
            }

            binding = card.binding;
            Intrinsics.checkNotNull(binding);
            // The expiry passes only if no error is currently set on it and it has at least four
            // characters; failing either falls through to the expiry error at the end of this
            // case.
            if (binding.editDate.getError() == null) {
               binding = card.binding;
               Intrinsics.checkNotNull(binding);
               if (binding.editDate.getText().length() >= 4) {
                  binding = card.binding;
                  Intrinsics.checkNotNull(binding);
                  if (binding.editCode.getText().length() < 3) {
                     binding = card.binding;
                     Intrinsics.checkNotNull(binding);
                     binding.editCode.setError(card.getString(R.string.err_card_code_invalid));
                     FragmentActivity activity = card.getActivity();
                     if (activity == null) {
                        return;
                     }

                     String message = card.getString(R.string.err_card_code_invalid);
                     Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.err_card_code_invalid)");
                     UiUtils.showError(activity, message);
                     return;
                  }

                  // On success the three raw strings go to the parent fragment manager under
                  // "requestDirect", keyed number, date and code. The number keeps its spaces.
                  Pair[] pairs = new Pair[3];
                  binding = card.binding;
                  Intrinsics.checkNotNull(binding);
                  pairs[0] = new Pair<>("number", binding.editNumber.getText().toString());
                  binding = card.binding;
                  Intrinsics.checkNotNull(binding);
                  pairs[1] = new Pair<>("date", binding.editDate.getText().toString());
                  binding = card.binding;
                  Intrinsics.checkNotNull(binding);
                  pairs[2] = new Pair<>("code", binding.editCode.getText().toString());
                  card.getParentFragmentManager().setFragmentResult("requestDirect", BundleKt.bundleOf(pairs));
                  KeyboardUtils.hideKeyboard(card);
                  card.dismiss();
                  return;
               }
            }

            // Reached when the expiry already carries an error or is shorter than four characters.
            binding = card.binding;
            Intrinsics.checkNotNull(binding);
            binding.editDate.setError(card.getString(R.string.err_card_expdate_invalid));
            FragmentActivity activity = card.getActivity();
            if (activity == null) {
               return;
            }

            String message = card.getString(R.string.err_card_expdate_invalid);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.err_card_expdate_invalid)");
            UiUtils.showError(activity, message);
            return;
         }
         case 1: {
            InfoFragment info = (InfoFragment) fragment;
            Intrinsics.checkNotNullParameter(info, "this$0");
            NavController navController = NavHostFragment.findNavController(info);
            navController.popBackStack();
            return;
         }
         case 2: {
            LockFragment lock = (LockFragment) fragment;
            Intrinsics.checkNotNullParameter(lock, "this$0");
            NavHostFragment.findNavController(lock).navigate(R.id.action_global_frLogin, null);
            return;
         }
         case 3: {
            LoginFragment login = (LoginFragment) fragment;
            Intrinsics.checkNotNullParameter(login, "this$0");
            NavHostFragment.findNavController(login).navigate(R.id.action_Login_to_Register, null);
            return;
         }
         // Any action code other than 0 to 3 lands here, so the fragment must then be a
         // RegisterFragment.
         default: {
            RegisterFragment register = (RegisterFragment) fragment;
            Intrinsics.checkNotNullParameter(register, "this$0");
            // The local broadcast with return_to_home = 1 is sent before navigating to the picks
            // screen. Only receivers registered with LocalBroadcastManager for this action see it.
            Intent intent = new Intent("com.teldato.livebets.CUSTOM_EVENT");
            intent.putExtra("return_to_home", 1);
            AppCompatActivity activityContext = register.activityContext;
            // activityContext is a late-initialised property; reading it before it is set throws
            // UninitializedPropertyAccessException, and then nothing is sent or navigated.
            if (activityContext == null) {
               Intrinsics.throwUninitializedPropertyAccessException("activityContext");
               throw null;
            }

            LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent);
            NavHostFragment.findNavController(register).navigate(R.id.action_Register_to_Picks, null);
            return;
         }
      }
   }
}
