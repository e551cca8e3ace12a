/*
 * Click handler for two more MainActivity menu entries: code 0 shows statistics, and any other
 * code opens the help page in the info screen. Each first closes the popup and acts only when the
 * tapped view's id differs from the current item's.
 */
package app.callbacks;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.navigation.NavController;
import com.teldato.livebets.MainActivity;
import com.teldato.livebets.R;
import androidx.core.os.BundleKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class MainMenuItemListener implements View.OnClickListener {
   public final int action;
   public final MainActivity activity;

   public MainMenuItemListener(MainActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      MainActivity activity = this.activity;
      switch (this.action) {
         case 0: {
            Intrinsics.checkNotNullParameter(activity, "this$0");
            PopupWindow menu = activity.mainMenu;
            if (menu == null) {
               Intrinsics.throwUninitializedPropertyAccessException("mainMenu");
               throw null;
            }

            menu.dismiss();
            TextView current = activity.currentMenuItem;
            if (current == null) {
               Intrinsics.throwUninitializedPropertyAccessException("currentMenuItem");
               throw null;
            }

            // This branch calls showStats without calling highlightMenuItem here, unlike the help
            // branch below.
            if (current.getId() != view.getId()) {
               activity.showStats();
            }
            return;
         }
         default: {
            Intrinsics.checkNotNullParameter(activity, "this$0");
            PopupWindow menu = activity.mainMenu;
            if (menu == null) {
               Intrinsics.throwUninitializedPropertyAccessException("mainMenu");
               throw null;
            }

            menu.dismiss();
            TextView current = activity.currentMenuItem;
            if (current == null) {
               Intrinsics.throwUninitializedPropertyAccessException("currentMenuItem");
               throw null;
            }

            if (current.getId() != view.getId()) {
               activity.highlightMenuItem((TextView) view);
               NavController navController = activity.navController;
               if (navController == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("navController");
                  throw null;
               }

               // Help reuses the info destination, with the caption taken from the help string and
               // a fixed url, passed as the "caption" and "url" arguments.
               Pair[] pairs = new Pair[2];
               String caption = activity.getResources().getString(R.string.help);
               pairs[0] = new Pair<>("caption", caption);
               pairs[1] = new Pair<>("url", "https://vendor.example/livebot/help.php");
               navController.navigate(R.id.action_global_frInfo, BundleKt.bundleOf(pairs));
            }
            return;
         }
      }
   }
}
