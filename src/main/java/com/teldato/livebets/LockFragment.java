package com.teldato.livebets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.callbacks.FragmentButtonListener;
import app.callbacks.FragmentNavListener;
import app.callbacks.LockScrollListener;

import databinding.FragmentLockBinding;

import ui.listeners.ClickHandler;
import ui.listeners.DismissClickListener;
import ui.listeners.DismissListener;

import w7.h_2;

/**
 * Shows a trial button, a price text, an image slider and links. The price comes from the
 * "LiveBets_Config" prefs.
 */
public final class LockFragment extends Fragment {
   public static final int $stable = 0;
   public FragmentLockBinding binding;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      h_2.e(inflater, "inflater");
      View root = inflater.inflate(R.layout.fragment_lock, container, false);
      int id = R.id.bonus1;
      TextView bonus1 = (TextView)e4.a_2.t(root, id);
      if (bonus1 != null) {
         id = R.id.bonus3;
         TextView bonus3 = (TextView)e4.a_2.t(root, id);
         if (bonus3 != null) {
            id = R.id.btnClose;
            ImageView btnClose = (ImageView)e4.a_2.t(root, id);
            if (btnClose != null) {
               id = R.id.btnStartTrial;
               TextView btnStartTrial = (TextView)e4.a_2.t(root, id);
               if (btnStartTrial != null) {
                  id = R.id.horizontalScrollView;
                  HorizontalScrollView horizontalScrollView = (HorizontalScrollView)e4.a_2.t(root, id);
                  if (horizontalScrollView != null) {
                     // Looked up without a null check
                     ImageView imageDecor = (ImageView)e4.a_2.t(root, R.id.imageDecor);
                     // id is reassigned only before required lookups. Views looked up without a
                     // check therefore never appear in the error message.
                     id = R.id.imageLegs;
                     ImageView imageLegs = (ImageView)e4.a_2.t(root, id);
                     if (imageLegs != null) {
                        id = R.id.imageView2;
                        ImageView imageView2 = (ImageView)e4.a_2.t(root, id);
                        if (imageView2 != null) {
                           id = R.id.imageView3;
                           ImageView imageView3 = (ImageView)e4.a_2.t(root, id);
                           if (imageView3 != null) {
                              id = R.id.imageView4;
                              ImageView imageView4 = (ImageView)e4.a_2.t(root, id);
                              if (imageView4 != null) {
                                 // Looked up without a null check
                                 ScrollView scrollView2 = (ScrollView)e4.a_2.t(root, R.id.scrollView2);
                                 // Like scrollView2, a missing scrollView4 neither stops inflation
                                 // nor changes id.
                                 ScrollView scrollView4 = (ScrollView)e4.a_2.t(root, R.id.scrollView4);
                                 id = R.id.slider;
                                 LinearLayout slider = (LinearLayout)e4.a_2.t(root, id);
                                 if (slider != null) {
                                    id = R.id.sliderImg1;
                                    ImageButton sliderImg1 = (ImageButton)e4.a_2.t(root, id);
                                    if (sliderImg1 != null) {
                                       id = R.id.sliderImg2;
                                       ImageButton sliderImg2 = (ImageButton)e4.a_2.t(root, id);
                                       if (sliderImg2 != null) {
                                          id = R.id.sliderImg3;
                                          ImageButton sliderImg3 = (ImageButton)e4.a_2.t(root, id);
                                          if (sliderImg3 != null) {
                                             id = R.id.textAllScores;
                                             TextView textAllScores = (TextView)e4.a_2.t(root, id);
                                             if (textAllScores != null) {
                                                id = R.id.textAutoRenew;
                                                TextView textAutoRenew = (TextView)e4.a_2.t(root, id);
                                                if (textAutoRenew != null) {
                                                   id = R.id.textLogin;
                                                   TextView textLogin = (TextView)e4.a_2.t(root, id);
                                                   if (textLogin != null) {
                                                      id = R.id.textPrivacy;
                                                      TextView textPrivacy = (TextView)e4.a_2.t(root, id);
                                                      if (textPrivacy != null) {
                                                         id = R.id.textSubscribe;
                                                         TextView textSubscribe = (TextView)e4.a_2.t(root, id);
                                                         if (textSubscribe != null) {
                                                            id = R.id.textTerms;
                                                            TextView textTerms = (TextView)e4.a_2.t(root, id);
                                                            if (textTerms != null) {
                                                               id = R.id.textUnlock;
                                                               TextView textUnlock = (TextView)e4.a_2.t(root, id);
                                                               if (textUnlock != null) {
                                                                  id = R.id.textView10;
                                                                  TextView textView10 = (TextView)e4.a_2.t(root, id);
                                                                  if (textView10 != null) {
                                                                     id = R.id.textView11;
                                                                     TextView textView11 = (TextView)e4.a_2.t(root, id);
                                                                     if (textView11 != null) {
                                                                        id = R.id.textView12;
                                                                        TextView textView12 = (TextView)e4.a_2.t(root, id);
                                                                        if (textView12 != null) {
                                                                           id = R.id.textView13;
                                                                           TextView textView13 = (TextView)e4.a_2.t(root, id);
                                                                           if (textView13 != null) {
                                                                              id = R.id.textView8;
                                                                              TextView textView8 = (TextView)e4.a_2.t(root, id);
                                                                              if (textView8 != null) {
                                                                                 id = R.id.textView9;
                                                                                 TextView textView9 = (TextView)e4.a_2.t(root, id);
                                                                                 if (textView9 != null) {
                                                                                    ConstraintLayout layout = (ConstraintLayout)root;
                                                                                    // Only these views are kept. The other views found
                                                                                    // above matter only because they must exist.
                                                                                    this.binding = new FragmentLockBinding(layout, btnClose, btnStartTrial, horizontalScrollView, sliderImg1, sliderImg2, sliderImg3, textAutoRenew, textLogin, textPrivacy, textTerms);
                                                                                    h_2.d(layout, "binding.root");
                                                                                    return layout;
                                                                                 }
                                                                              }
                                                                           }
                                                                        }
                                                                     }
                                                                  }
                                                               }
                                                            }
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // id names the first required view whose lookup returned null.
      String resourceName = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   /**
    * Drops the binding so the fragment no longer holds the view tree. Reads of binding after this
    * see null.
    */
   @Override
   public void D() {
      this.N = true;
      this.binding = null;
   }

   @Override
   public void N(View view) {
      h_2.e(view, "view");
      // The context can be null here. In that case no prefs are read.
      Context context = this.h();
      SharedPreferences pref;
      if (context != null) {
         pref = context.getSharedPreferences("LiveBets_Config", 0);
      } else {
         pref = null;
      }

      FragmentLockBinding binding = this.binding;
      h_2.b(binding);
      TextView textPrice = binding.textPrice;
      String priceText;
      if (pref != null) {
         // "7.99" is used when no "Price" has been stored. Either way, the value is formatted into
         // subscript_info.
         Object[] formatArgs = new Object[]{pref.getString("Price", "7.99")};
         priceText = this.n().getString(R.string.subscript_info, formatArgs);
      } else {
         // Without prefs, the bare "7.99" is shown, not the subscript_info text.
         priceText = "7.99";
      }

      textPrice.setText(priceText);
      binding = this.binding;
      h_2.b(binding);
      // View.setOnScrollChangeListener exists only from API level 23 onward.
      binding.horizontalScrollView.setOnScrollChangeListener(new LockScrollListener(this));
      binding = this.binding;
      h_2.b(binding);
      binding.btnStartTrial.setOnClickListener(new FragmentButtonListener(2, this));
      binding = this.binding;
      h_2.b(binding);
      binding.btnClose.setOnClickListener(new FragmentNavListener(2, this));
      binding = this.binding;
      h_2.b(binding);
      binding.btnNotNow.setOnClickListener(new DismissListener(1, this));
      binding = this.binding;
      h_2.b(binding);
      binding.textTerms.setOnClickListener(new DismissClickListener(3, this));
      binding = this.binding;
      h_2.b(binding);
      binding.textLogin.setOnClickListener(new ClickHandler(4, this));
   }
}
