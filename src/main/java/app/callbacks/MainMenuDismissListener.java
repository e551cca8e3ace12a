/*
 * Click handler for two MainActivity menu cases. Code 0 only closes the popup menu. Any other code
 * closes it too and, when the tapped view is not the current item, highlights that view and calls
 * openSettingsOrLogin. Both need mainMenu initialised, and the second also needs currentMenuItem.
 */
package app.callbacks;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldato.livebets.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class MainMenuDismissListener implements View.OnClickListener {
   public final int action;
   public final MainActivity activity;

   public MainMenuDismissListener(MainActivity activity, int action) {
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

            // The same id comparison as in the other menu handlers means a repeat tap on the
            // selected entry does not reopen settings or login.
            if (current.getId() != view.getId()) {
               activity.highlightMenuItem((TextView) view);
               activity.openSettingsOrLogin();
            }
            return;
         }
      }
   }
}
