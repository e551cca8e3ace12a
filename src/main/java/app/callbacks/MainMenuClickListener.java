/*
 * Click handler for MainActivity's popup menu, with the action code choosing the behaviour. Code 0
 * opens or closes the menu, 1 goes to the picks screen for the selected sport, 2 opens
 * subscription management, and any other code opens the info page listing other apps. Each path
 * reads late-initialised activity fields such as mainMenu, prefs, iapHelper or navController, and
 * throws UninitializedPropertyAccessException if one it needs is still unset. Every code except 0
 * closes the menu before acting.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.navigation.NavController;
import com.teldato.livebets.databinding.MainActivityBinding;
import com.teldato.livebets.BillingManager;
import com.teldato.livebets.MainActivity;
import com.teldato.livebets.R;
import androidx.core.os.BundleKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class MainMenuClickListener implements View.OnClickListener {
   public final int action;
   public final MainActivity activity;

   public MainMenuClickListener(MainActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      MainActivity activity = this.activity;
      switch (this.action) {
         case 0: {
            // toggles the main menu
            Intrinsics.checkNotNullParameter(activity, "this$0");
            PopupWindow menu = activity.mainMenu;
            if (menu == null) {
               Intrinsics.throwUninitializedPropertyAccessException("mainMenu");
               throw null;
            }

            // A showing menu is dismissed; otherwise it is shown over the coordinate layout with
            // no gravity, at x offset 0 and y offset 150 pixels.
            if (menu.isShowing()) {
               menu = activity.mainMenu;
               if (menu == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("mainMenu");
                  throw null;
               }

               menu.dismiss();
            } else {
               menu = activity.mainMenu;
               if (menu == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("mainMenu");
                  throw null;
               }

               MainActivityBinding binding = activity.binding;
               if (binding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
                  throw null;
               }

               menu.showAtLocation(binding.coordinateLayout, Gravity.NO_GRAVITY, 0, 150);
            }
            return;
         }
         case 1: {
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

            // As in the other menu handlers, tapping the current item again only closes the menu.
            if (current.getId() != view.getId()) {
               activity.highlightMenuItem((TextView) view);
               NavController navController = activity.navController;
               if (navController == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("navController");
                  throw null;
               }

               Pair[] pairs = new Pair[1];
               // The activity's selectedSport is passed as the "sport" argument of the picks
               // destination.
               pairs[0] = new Pair<>("sport", activity.selectedSport);
               navController.navigate(R.id.action_global_frPicks, BundleKt.bundleOf(pairs));
            }
            return;
         }
         case 2: {
            // opens the page where the current subscription is managed
            Intrinsics.checkNotNullParameter(activity, "this$0");
            PopupWindow menu = activity.mainMenu;
            if (menu == null) {
               Intrinsics.throwUninitializedPropertyAccessException("mainMenu");
               throw null;
            }

            menu.dismiss();
            SharedPreferences prefs = activity.prefs;
            if (prefs == null) {
               Intrinsics.throwUninitializedPropertyAccessException("prefs");
               throw null;
            }

            // Both flags default to false, and the link to an empty string, when they were never
            // stored.
            boolean subDirect = prefs.getBoolean("sub_direct", false);
            prefs = activity.prefs;
            if (prefs == null) {
               Intrinsics.throwUninitializedPropertyAccessException("prefs");
               throw null;
            }

            boolean subGoogle = prefs.getBoolean("sub_google", false);
            prefs = activity.prefs;
            if (prefs == null) {
               Intrinsics.throwUninitializedPropertyAccessException("prefs");
               throw null;
            }

            String directLink = prefs.getString("sub_direct_link", "");
            // A direct subscription with a non-empty link opens that link in whatever app handles
            // it. Failing that, a Play subscription opens the store's subscriptions page, and with
            // neither, openSettingsOrLogin runs.
            if (subDirect && !Intrinsics.areEqual(directLink, "")) {
               Uri uri = Uri.parse(directLink);
               activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else if (subGoogle) {
               try {
                  StringBuilder builder = new StringBuilder("https://play.google.com/store/account/subscriptions?sku=");
                  BillingManager iapHelper = activity.iapHelper;
                  if (iapHelper == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("iapHelper");
                     throw null;
                  }

                  // The store URL carries iapHelper.subscriptionId as the sku value and the fixed
                  // package name.
                  Uri uri = Uri.parse(builder.append(iapHelper.subscriptionId).append("&package=com.teldato.livebets").toString());
                  activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
               } catch (ActivityNotFoundException e) {
                  String message = activity.getString(R.string.err_open_google_play);
                  Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.err_open_google_play)");
                  UiUtils.showError(activity, message);
                  e.printStackTrace();
               }
            } else {
               activity.openSettingsOrLogin();
            }
            return;
         }
         // Unlike codes 1 and 2, this path does not compare ids or call highlightMenuItem. It
         // resets the old item's text colour to Dark2, makes the txtGetOurApps view the current
         // item directly, and navigates on every tap.
         default: {
            Intrinsics.checkNotNullParameter(activity, "this$0");
            PopupWindow menu = activity.mainMenu;
            if (menu == null) {
               Intrinsics.throwUninitializedPropertyAccessException("mainMenu");
               throw null;
            }

            menu.dismiss();
            menu = activity.mainMenu;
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

            current.setTextColor(activity.getResources().getColor(R.color.Dark2, activity.getTheme()));
            menu = activity.mainMenu;
            if (menu == null) {
               Intrinsics.throwUninitializedPropertyAccessException("mainMenu");
               throw null;
            }

            // The new current item is looked up inside the popup's content view, so that view must
            // contain txtGetOurApps, or the not-null check throws.
            View item = menu.getContentView().findViewById(R.id.txtGetOurApps);
            Intrinsics.checkNotNullExpressionValue(item, "mainMenu.contentView.fin\u2026wById(R.id.txtGetOurApps)");
            activity.currentMenuItem = (TextView) item;
            NavController navController = activity.navController;
            if (navController == null) {
               Intrinsics.throwUninitializedPropertyAccessException("navController");
               throw null;
            }

            // The info destination receives a caption from the action_getapps string and a fixed
            // url as its "caption" and "url" arguments.
            Pair[] pairs = new Pair[2];
            String caption = activity.getString(R.string.action_getapps);
            pairs[0] = new Pair<>("caption", caption);
            pairs[1] = new Pair<>("url", "https://vendor.example/apps");
            navController.navigate(R.id.action_global_frInfo, BundleKt.bundleOf(pairs));
            return;
         }
      }
   }
}
