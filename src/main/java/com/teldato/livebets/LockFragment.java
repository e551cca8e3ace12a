/*
 * Builds a screen from fragment_lock by checking that a long list of views exist, then shows a
 * price and attaches a scroll listener and several click listeners. onCreateView keeps the root
 * and ten of the found views in FragmentLockBinding; the other required views only have to be
 * present. onViewCreated runs after it. It reads the price from the "LiveBets_Config" preferences,
 * formats it, and gives each listener the fragment itself. onDestroyView clears the binding, so it
 * is valid only between these two lifecycle calls.
 */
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
import androidx.viewbinding.ViewBindings;

import app.callbacks.FragmentButtonListener;
import app.callbacks.FragmentNavListener;
import app.callbacks.LockScrollListener;

import com.teldato.livebets.databinding.FragmentLockBinding;

import ui.listeners.ClickHandler;
import ui.listeners.DismissClickListener;
import ui.listeners.DismissListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps no state besides the binding, and reads no fragment arguments.
 */
public final class LockFragment extends Fragment {
   /**
    * Non-null only between onCreateView and onDestroyView; onViewCreated re-reads it and applies
    * checkNotNull before each use, which throws NullPointerException if it is null.
    */
   public FragmentLockBinding binding;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      View root = inflater.inflate(R.layout.fragment_lock, container, false);
      // Each required lookup sets id before searching, so on failure the message names the first
      // missing view in this order; with bonus1 and bonus3 present but btnClose absent, it names
      // btnClose.
      int id = R.id.bonus1;
      // bonus1 is required but not stored; like bonus3, imageLegs, imageView2 to imageView4,
      // slider, textAllScores, textSubscribe, textUnlock and textView8 to textView13, it only has
      // to exist.
      TextView bonus1 = (TextView)ViewBindings.findChildViewById(root, id);
      if (bonus1 != null) {
         id = R.id.bonus3;
         TextView bonus3 = (TextView)ViewBindings.findChildViewById(root, id);
         if (bonus3 != null) {
            id = R.id.btnClose;
            ImageView btnClose = (ImageView)ViewBindings.findChildViewById(root, id);
            if (btnClose != null) {
               id = R.id.btnStartTrial;
               TextView btnStartTrial = (TextView)ViewBindings.findChildViewById(root, id);
               if (btnStartTrial != null) {
                  id = R.id.horizontalScrollView;
                  HorizontalScrollView horizontalScrollView = (HorizontalScrollView)ViewBindings.findChildViewById(root, id);
                  if (horizontalScrollView != null) {
                     // Looked up without a null check
                     ImageView imageDecor = (ImageView)ViewBindings.findChildViewById(root, R.id.imageDecor);
                     id = R.id.imageLegs;
                     ImageView imageLegs = (ImageView)ViewBindings.findChildViewById(root, id);
                     if (imageLegs != null) {
                        id = R.id.imageView2;
                        ImageView imageView2 = (ImageView)ViewBindings.findChildViewById(root, id);
                        if (imageView2 != null) {
                           id = R.id.imageView3;
                           ImageView imageView3 = (ImageView)ViewBindings.findChildViewById(root, id);
                           if (imageView3 != null) {
                              id = R.id.imageView4;
                              ImageView imageView4 = (ImageView)ViewBindings.findChildViewById(root, id);
                              if (imageView4 != null) {
                                 // Looked up without a null check
                                 ScrollView scrollView2 = (ScrollView)ViewBindings.findChildViewById(root, R.id.scrollView2);
                                 // scrollView4 is fetched the same way as scrollView2, so either
                                 // may be null, neither changes id, and neither is kept in the
                                 // binding.
                                 ScrollView scrollView4 = (ScrollView)ViewBindings.findChildViewById(root, R.id.scrollView4);
                                 id = R.id.slider;
                                 // slider is a required LinearLayout, but only the three
                                 // ImageButtons sliderImg1 to sliderImg3 found next are kept.
                                 LinearLayout slider = (LinearLayout)ViewBindings.findChildViewById(root, id);
                                 if (slider != null) {
                                    id = R.id.sliderImg1;
                                    ImageButton sliderImg1 = (ImageButton)ViewBindings.findChildViewById(root, id);
                                    if (sliderImg1 != null) {
                                       id = R.id.sliderImg2;
                                       ImageButton sliderImg2 = (ImageButton)ViewBindings.findChildViewById(root, id);
                                       if (sliderImg2 != null) {
                                          id = R.id.sliderImg3;
                                          ImageButton sliderImg3 = (ImageButton)ViewBindings.findChildViewById(root, id);
                                          if (sliderImg3 != null) {
                                             // From here to textView9 every lookup is a TextView;
                                             // textAutoRenew, textLogin, textPrivacy and textTerms
                                             // are the only four of them the binding keeps.
                                             id = R.id.textAllScores;
                                             TextView textAllScores = (TextView)ViewBindings.findChildViewById(root, id);
                                             if (textAllScores != null) {
                                                id = R.id.textAutoRenew;
                                                TextView textAutoRenew = (TextView)ViewBindings.findChildViewById(root, id);
                                                if (textAutoRenew != null) {
                                                   id = R.id.textLogin;
                                                   TextView textLogin = (TextView)ViewBindings.findChildViewById(root, id);
                                                   if (textLogin != null) {
                                                      id = R.id.textPrivacy;
                                                      TextView textPrivacy = (TextView)ViewBindings.findChildViewById(root, id);
                                                      if (textPrivacy != null) {
                                                         id = R.id.textSubscribe;
                                                         TextView textSubscribe = (TextView)ViewBindings.findChildViewById(root, id);
                                                         if (textSubscribe != null) {
                                                            id = R.id.textTerms;
                                                            TextView textTerms = (TextView)ViewBindings.findChildViewById(root, id);
                                                            if (textTerms != null) {
                                                               id = R.id.textUnlock;
                                                               TextView textUnlock = (TextView)ViewBindings.findChildViewById(root, id);
                                                               if (textUnlock != null) {
                                                                  // The numbered TextViews are checked as 10, 11, 12,
                                                                  // 13, then 8 and 9, which is also the order in which
                                                                  // a missing one is reported.
                                                                  id = R.id.textView10;
                                                                  TextView textView10 = (TextView)ViewBindings.findChildViewById(root, id);
                                                                  if (textView10 != null) {
                                                                     id = R.id.textView11;
                                                                     TextView textView11 = (TextView)ViewBindings.findChildViewById(root, id);
                                                                     if (textView11 != null) {
                                                                        id = R.id.textView12;
                                                                        TextView textView12 = (TextView)ViewBindings.findChildViewById(root, id);
                                                                        if (textView12 != null) {
                                                                           id = R.id.textView13;
                                                                           TextView textView13 = (TextView)ViewBindings.findChildViewById(root, id);
                                                                           if (textView13 != null) {
                                                                              id = R.id.textView8;
                                                                              TextView textView8 = (TextView)ViewBindings.findChildViewById(root, id);
                                                                              if (textView8 != null) {
                                                                                 id = R.id.textView9;
                                                                                 TextView textView9 = (TextView)ViewBindings.findChildViewById(root, id);
                                                                                 if (textView9 != null) {
                                                                                    // Reached only when every required lookup succeeded;
                                                                                    // the root is cast to ConstraintLayout, so the
                                                                                    // layout's top element must be one or a
                                                                                    // ClassCastException results.
                                                                                    ConstraintLayout layout = (ConstraintLayout)root;
                                                                                    // The constructor receives the root and ten views;
                                                                                    // the remaining found views are not referenced after
                                                                                    // this method returns.
                                                                                    this.binding = new FragmentLockBinding(layout, btnClose, btnStartTrial, horizontalScrollView, sliderImg1, sliderImg2, sliderImg3, textAutoRenew, textLogin, textPrivacy, textTerms);
                                                                                    // layout is the same object every lookup above
                                                                                    // searched, so this check does not fail here.
                                                                                    Intrinsics.checkNotNullExpressionValue(layout, "binding.root");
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

      // Reached when any required lookup returned null; getResourceName turns the int id into its
      // package:id/name form for the message.
      String resourceName = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The listeners attached in onViewCreated hold the fragment, not the binding, so clearing it
      // here does not affect them.
      this.binding = null;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      // getActivity returns null when the fragment is detached, and then no preferences are read.
      Context context = this.getActivity();
      SharedPreferences pref;
      if (context != null) {
         pref = context.getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE);
      } else {
         pref = null;
      }

      FragmentLockBinding binding = this.binding;
      Intrinsics.checkNotNull(binding);
      TextView textPrice = binding.textPrice;
      String priceText;
      // With preferences, the stored Price, or "7.99" if none was saved, is formatted into
      // R.string.subscript_info; a saved "4.99" yields that string with 4.99 in place. Without
      // preferences, the bare text "7.99" is shown, unformatted.
      if (pref != null) {
         Object[] formatArgs = new Object[]{pref.getString("Price", "7.99")};
         priceText = this.getResources().getString(R.string.subscript_info, formatArgs);
      } else {
         priceText = "7.99";
      }

      textPrice.setText(priceText);
      binding = this.binding;
      Intrinsics.checkNotNull(binding);
      // LockScrollListener receives the fragment and is called on each change of
      // horizontalScrollView's scroll position.
      binding.horizontalScrollView.setOnScrollChangeListener(new LockScrollListener(this));
      binding = this.binding;
      Intrinsics.checkNotNull(binding);
      // Each click listener is built from an integer and the fragment; FragmentButtonListener and
      // FragmentNavListener also appear in InfoFragment, there built with 1 instead of 2.
      binding.btnStartTrial.setOnClickListener(new FragmentButtonListener(2, this));
      binding = this.binding;
      Intrinsics.checkNotNull(binding);
      binding.btnClose.setOnClickListener(new FragmentNavListener(2, this));
      binding = this.binding;
      Intrinsics.checkNotNull(binding);
      // The binding is re-read and checked before each listener is attached, so a null binding
      // fails at the first check, before any listener is set.
      binding.btnNotNow.setOnClickListener(new DismissListener(1, this));
      binding = this.binding;
      Intrinsics.checkNotNull(binding);
      binding.textTerms.setOnClickListener(new DismissClickListener(3, this));
      binding = this.binding;
      Intrinsics.checkNotNull(binding);
      // ClickHandler, like the dismiss listeners above, captures the fragment itself rather than
      // the binding, so it keeps a reference to the fragment for as long as textLogin holds the
      // listener.
      binding.textLogin.setOnClickListener(new ClickHandler(4, this));
   }
}
