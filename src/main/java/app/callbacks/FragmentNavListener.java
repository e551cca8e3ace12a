/*
 * Second click handler for the same screens and action codes as FragmentButtonListener. Code 0
 * cancels the card dialog, 1 scrolls the info page's web view to the top, 2 and 3 navigate from
 * the lock and login screens, and any other code goes from registration to login. A fragment that
 * does not match its code fails the cast here too.
 */
package app.callbacks;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.navigation.fragment.NavHostFragment;
import app.utils.KeyboardUtils;
import com.teldato.livebets.InfoFragment;
import com.teldato.livebets.LockFragment;
import com.teldato.livebets.LoginFragment;
import com.teldato.livebets.R;
import com.teldato.livebets.RegisterFragment;
import kotlin.jvm.internal.Intrinsics;

public final class FragmentNavListener implements View.OnClickListener {
   public final int action;
   public final Fragment fragment;

   public FragmentNavListener(int action, Fragment fragment) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      Fragment fragment = this.fragment;
      switch (this.action) {
         case 0: {
            CardInfoFragment card = (CardInfoFragment) fragment;
            Intrinsics.checkNotNullParameter(card, "this$0");
            KeyboardUtils.hideKeyboard(card);
            card.dismiss();
            // The dialog is dismissed first, and then the "cancelDirect" result with an empty
            // bundle is posted, so the listener for that key learns the card entry ended without
            // data.
            card.getParentFragmentManager().setFragmentResult("cancelDirect", new Bundle(0));
            return;
         }
         case 1: {
            InfoFragment info = (InfoFragment) fragment;
            Intrinsics.checkNotNullParameter(info, "this$0");
            View webView = info.webView;
            // webView is late-initialised; a click before it is assigned throws instead of
            // scrolling.
            if (webView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("webView");
               throw null;
            }

            webView.scrollTo(0, 0);
            return;
         }
         case 2: {
            LockFragment lock = (LockFragment) fragment;
            Intrinsics.checkNotNullParameter(lock, "this$0");
            NavHostFragment.findNavController(lock).navigate(R.id.action_global_frRegister, null);
            return;
         }
         case 3: {
            LoginFragment login = (LoginFragment) fragment;
            Intrinsics.checkNotNullParameter(login, "this$0");
            NavHostFragment.findNavController(login).navigate(R.id.action_Login_to_Picks, null);
            return;
         }
         default: {
            RegisterFragment register = (RegisterFragment) fragment;
            Intrinsics.checkNotNullParameter(register, "this$0");
            NavHostFragment.findNavController(register).navigate(R.id.action_Register_to_Login, null);
            return;
         }
      }
   }
}
