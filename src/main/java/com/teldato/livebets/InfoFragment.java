package com.teldato.livebets;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.y0_2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.TimeZone;

import app.callback.FragmentCallback;
import app.callbacks.FragmentButtonListener;
import app.callbacks.FragmentNavListener;
import app.callbacks.InfoJsBridge;
import app.callbacks.InfoWebViewClient;
import app.callbacks.JsBridge;
import app.callbacks.LazyValue;
import app.callbacks.UnlockJsBridge;
import app.callbacks.VisibilityRunnable;

import databinding.FragmentInfoBinding;

import handlers.ErrorHandler;

import n1.f_2;

import o1.g_2;
import o1.m_2;

import org.json.JSONObject;

import w7.h_2;

/**
 * Shows a page in a WebView, posting form data to it, and can report subscription operations to
 * the server. The page's scripts reach the fragment through the JavaScript bridges registered in
 * N.
 */
public final class InfoFragment extends Fragment {
   public static final int $stable = 0;
   public FragmentInfoBinding binding;
   public AppCompatActivity activityContext;
   public SharedPreferences prefs;
   public BillingManager iapHelper;
   public WebView webView;

   /**
    * Sends the package name, the subscription id, the purchase token, the operation and App.lang
    * as one JSON body. Any Throwable, including the checked JSONException from put, is rethrown
    * unchanged through sneakyThrow.
    */
   public static final void sendGoogleAction(InfoFragment fragment, String oper) {
      try {
         Activity activity = fragment.activityContext;
         if (activity == null) {
            h_2.h("activityContext");
            throw null;
         }

         // Posted before the request is built, so it runs whether or not the request later
         // succeeds.
         activity.runOnUiThread(new VisibilityRunnable(fragment, 0));
         JSONObject body = new JSONObject();
         body.put("packageName", "com.example.livebets");
         BillingManager iapHelper = fragment.iapHelper;
         if (iapHelper == null) {
            h_2.h("iapHelper");
            throw null;
         }

         body.put("subscriptionId", iapHelper.subscriptionId);
         iapHelper = fragment.iapHelper;
         if (iapHelper == null) {
            h_2.h("iapHelper");
            throw null;
         }

         body.put("purchaseToken", iapHelper.purchaseToken);
         body.put("oper", oper);
         body.put("lang", App.lang);
         n1.o_2 request = new g_2("https://sportsapp.example/ajax/livebets_google_actions.php", body,
                 new FragmentCallback(fragment, oper), new ErrorHandler(5, fragment));
         request.u = new f_2(0);
         AppCompatActivity context = fragment.activityContext;
         if (context == null) {
            h_2.h("activityContext");
            throw null;
         }

         m_2.a(context).a(request);
      } catch (Throwable throwable) {
         throw sneakyThrow(throwable);
      }
   }

   /**
    * Every required view is looked up in turn. id always holds the id of the latest lookup, so if
    * one is missing, the exception names the first view that was missing.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      h_2.e(inflater, "inflater");
      View root = inflater.inflate(R.layout.fragment_info, container, false);
      int id = R.id.floatBtnUp;
      FloatingActionButton floatBtnUp = (FloatingActionButton)e4.a_2.t(root, id);
      if (floatBtnUp != null) {
         id = R.id.imgBack;
         ImageView imgBack = (ImageView)e4.a_2.t(root, id);
         if (imgBack != null) {
            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar)e4.a_2.t(root, id);
            if (progressBar != null) {
               id = R.id.toolbar;
               LinearLayout toolbar = (LinearLayout)e4.a_2.t(root, id);
               if (toolbar != null) {
                  id = R.id.txtTitle;
                  TextView txtTitle = (TextView)e4.a_2.t(root, id);
                  if (txtTitle != null) {
                     id = R.id.webView;
                     WebView webView = (WebView)e4.a_2.t(root, id);
                     if (webView != null) {
                        // The layout's root must be a ConstraintLayout, or this cast throws.
                        ConstraintLayout layout = (ConstraintLayout)root;
                        this.binding = new FragmentInfoBinding(layout, floatBtnUp, imgBack, progressBar, txtTitle, webView);
                        return layout;
                     }
                  }
               }
            }
         }
      }

      // Reached only when a lookup returned null. id still names that view.
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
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

   /**
    * The order matters. Context, prefs and iapHelper come first because the request parameters
    * read them. JavaScript, the bridges and the client are set before postUrl so the first page
    * load already has them.
    */
   @Override
   public void N(View view) {
      h_2.e(view, "view");
      // The host must be an AppCompatActivity, or this cast throws.
      this.activityContext = (AppCompatActivity)this.Q();
      SharedPreferences sharedPreferences = this.activityContext.getSharedPreferences("LiveBets_Config", 0);
      h_2.d(sharedPreferences, "activityContext.getShare\u2026me, Context.MODE_PRIVATE)");
      this.prefs = sharedPreferences;
      AppCompatActivity activity = this.activityContext;
      if (activity == null) {
         h_2.h("activityContext");
         throw null;
      }

      m_2.a(activity);
      LazyValue instance = BillingManager.INSTANCE;
      activity = this.activityContext;
      if (activity == null) {
         h_2.h("activityContext");
         throw null;
      }

      this.iapHelper = (BillingManager)instance.getValue(activity);
      FragmentInfoBinding binding = this.binding;
      h_2.b(binding);
      WebView webView = binding.webView;
      h_2.d(webView, "binding.webView");
      this.webView = webView;
      // Without JavaScript, the page cannot call the bridges registered below.
      webView.getSettings().setJavaScriptEnabled(true);
      webView = this.webView;
      if (webView == null) {
         h_2.h("webView");
         throw null;
      }

      webView.getSettings().setSupportZoom(true);
      webView = this.webView;
      if (webView == null) {
         h_2.h("webView");
         throw null;
      }

      // View.SCROLLBARS_OUTSIDE_OVERLAY
      webView.setScrollBarStyle(33554432);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      SharedPreferences prefs = this.prefs;
      if (prefs == null) {
         h_2.h("prefs");
         throw null;
      }

      // An absent key reads as "". A stored cookie is restored only when it is non-empty.
      String cookie = prefs.getString("Cookie", "");
      if (!h_2.a(cookie, "")) {
         cookieManager.setCookie("https://sportsapp.example", cookie);
      }

      BaseBundle arguments = this.p_3;
      String urlArgument = null;
      if (arguments != null) {
         urlArgument = arguments.getString("url");
      }

      String url;
      // Only a missing url falls back to stat.php. An empty string is used as given.
      if (urlArgument == null) {
         url = "https://sportsapp.example/livebettingbot/stat.php";
      } else {
         url = urlArgument;
      }

      binding = this.binding;
      h_2.b(binding);
      arguments = this.p_3;
      String caption = null;
      if (arguments != null) {
         caption = arguments.getString("caption");
      }

      binding.txtTitle.setText(caption);
      arguments = this.p_3;
      Object jsInterface;
      String isSettings;
      if (arguments != null) {
         isSettings = arguments.getString("is_settings");
      } else {
         isSettings = null;
      }

      // Only the exact string "1" selects settings mode. A missing or other value registers the
      // unlock bridge instead.
      if (h_2.a(isSettings, "1")) {
         prefs = this.prefs;
         if (prefs == null) {
            h_2.h("prefs");
            throw null;
         }

         prefs.edit().putBoolean("toReload", false).apply();
         webView = this.webView;
         if (webView == null) {
            h_2.h("webView");
            throw null;
         }

         webView.addJavascriptInterface(new JsBridge(this), "btnUnsubscribe");
         webView = this.webView;
         if (webView == null) {
            h_2.h("webView");
            throw null;
         }

         jsInterface = new InfoJsBridge(this);
      } else {
         webView = this.webView;
         if (webView == null) {
            h_2.h("webView");
            throw null;
         }

         jsInterface = new UnlockJsBridge(this);
      }

      // Both modes expose their bridge under the same name, "Android". Settings mode adds
      // "btnUnsubscribe" as well.
      webView.addJavascriptInterface(jsInterface, "Android");
      webView = this.webView;
      if (webView == null) {
         h_2.h("webView");
         throw null;
      }

      webView.setWebViewClient(new InfoWebViewClient(this));
      prefs = this.prefs;
      if (prefs == null) {
         h_2.h("prefs");
         throw null;
      }

      String regId = prefs.getString("RegId", "");
      // Example result:
      // device_app=livebets&lang=en&device_token=abc&ptoken=1&timezone=Europe/Berlin.
      String params = "device_app=livebets&lang=" + App.lang;
      if (!h_2.a(regId, "")) {
         params = params + "&device_token=" + regId;
      }

      BillingManager iapHelper = this.iapHelper;
      if (iapHelper == null) {
         h_2.h("iapHelper");
         throw null;
      }

      // Only a flag is sent here; the purchase token itself is not.
      if (!h_2.a(iapHelper.purchaseToken, "") && !h_2.a(params, "")) {
         params = y0_2.a(params, "&ptoken=1");
      }

      TimeZone timeZone = TimeZone.getDefault();
      h_2.d(timeZone, "getDefault()");
      params = params + "&timezone=" + timeZone.getID();
      arguments = this.p_3;
      // The extra "param" argument is appended as given, with no encoding.
      if (!h_2.a(arguments != null ? arguments.getString("param") : null, "")) {
         StringBuilder builder = (new StringBuilder()).append(params).append('&');
         arguments = this.p_3;
         params = builder.append(arguments != null ? arguments.getString("param") : null).toString();
      }

      webView = this.webView;
      if (webView == null) {
         h_2.h("webView");
         throw null;
      }

      byte[] postData = params.getBytes(d8.a_2.a);
      h_2.d(postData, "this as java.lang.String).getBytes(charset)");
      // postUrl sends the bytes as the POST body to url.
      webView.postUrl(url, postData);
      binding = this.binding;
      h_2.b(binding);
      binding.imgBack.setOnClickListener(new FragmentButtonListener(1, this));
      binding = this.binding;
      h_2.b(binding);
      binding.floatBtnUp.setOnClickListener(new FragmentNavListener(1, this));
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased, so nothing is checked at run time. The method never returns; the
      // return type only lets callers write "throw sneakyThrow(...)".
      throw (T) thrown;
   }
}
