/*
 * Click handler for MainActivity menu entries. Code 0 closes the popup menu and, only when the
 * tapped view is not already the current item, highlights it and navigates to the charts screen;
 * any other code switches the app language to English. For code 0, the activity's mainMenu,
 * currentMenuItem and navController must be initialised before a click, or the handler throws.
 */
package app.callbacks;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.navigation.NavController;
import com.teldato.livebets.MainActivity;
import com.teldato.livebets.R;
import kotlin.jvm.internal.Intrinsics;

public final class MainMenuChartsListener implements View.OnClickListener {
   public final int action;
   public final MainActivity activity;

   public MainMenuChartsListener(MainActivity activity, int action) {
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

            // Items are compared by view id, so tapping the entry already selected just closes the
            // menu without navigating again.
            if (current.getId() != view.getId()) {
               activity.highlightMenuItem((TextView) view);
               NavController navController = activity.navController;
               if (navController == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("navController");
                  throw null;
               }

               navController.navigate(R.id.action_global_frCharts, null);
            }
            return;
         }
         default: {
            Intrinsics.checkNotNullParameter(activity, "this$0");
            activity.changeLanguage("en");
            return;
         }
      }
   }
}
