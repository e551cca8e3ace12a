/*
 * Loads a server page into a WebView by POSTing form-encoded device data, and sends subscription
 * operations to the server as JSON through Volley. onCreateView builds the view binding.
 * onViewCreated then fills the activity, preferences and BillingManager fields, configures the
 * WebView, and picks which script bridges to expose from the "is_settings" argument. It then posts
 * the assembled parameters to the "url" argument or a fixed default page. sendPurchaseRequest is
 * static and reads the fields of the fragment it is given, so it relies on onViewCreated having
 * set activityContext and iapHelper first; onDestroyView drops only the binding.
 */
package com.teldato.livebets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.TimeZone;

import app.callbacks.FragmentButtonListener;
import app.callbacks.FragmentNavListener;
import app.callbacks.InfoJsBridge;
import app.callbacks.InfoWebViewClient;
import app.callbacks.JsBridge;
import app.callbacks.LazyValue;
import app.callbacks.UnlockJsBridge;
import app.callbacks.VisibilityRunnable;
import app.events.EventMetadataLoader;

import com.teldato.livebets.databinding.FragmentInfoBinding;

import handlers.ErrorHandler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows a page in a WebView, posting form data to it, and can report subscription operations to
 * the server. The page's scripts reach the fragment through the JavaScript bridges registered in
 * onViewCreated.
 */
public final class InfoFragment extends Fragment {
   /**
    * Holds the view references built in onCreateView; it is null before that and after
    * onDestroyView, so every use below re-reads it and passes it through checkNotNull, which
    * throws NullPointerException on null.
    */
   public FragmentInfoBinding binding;
   /**
    * Set in onViewCreated from requireActivity; a read before then throws
    * UninitializedPropertyAccessException through the Intrinsics check used at each access.
    */
   public AppCompatActivity activityContext;
   /**
    * Opened on the private "LiveBets_Config" file; it supplies the stored Cookie and RegId strings
    * and receives the toReload flag in settings mode.
    */
   public SharedPreferences prefs;
   /**
    * Obtained from BillingManager.INSTANCE for the activity; its subscriptionId and purchaseToken
    * feed the JSON body in sendPurchaseRequest and the ptoken flag in the page POST.
    */
   public BillingManager iapHelper;
   /**
    * The same WebView as binding.webView, kept in its own field, which onDestroyView does not
    * clear.
    */
   public WebView webView;

   /**
    * Sends the package name, the subscription id, the purchase token, the operation and App.language
    * as one JSON body. Any Throwable, including the checked JSONException from put, is rethrown
    * unchanged through sneakyThrow.
    */
   public static final void sendPurchaseRequest(InfoFragment fragment, String oper) {
      try {
         // Each null check turns a call made before onViewCreated into
         // UninitializedPropertyAccessException; the throw null after it is never reached, since
         // the Intrinsics call always throws, and only ends the branch.
         Activity activity = fragment.activityContext;
         if (activity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
            throw null;
         }

         // runOnUiThread runs the runnable at once when already on the UI thread, otherwise queues
         // it there; the request below is built and queued without waiting for it.
         activity.runOnUiThread(new VisibilityRunnable(fragment, 0));
         JSONObject body = new JSONObject();
         body.put("packageName", "com.example.livebets");
         BillingManager iapHelper = fragment.iapHelper;
         if (iapHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iapHelper");
            throw null;
         }

         body.put("subscriptionId", iapHelper.subscriptionId);
         iapHelper = fragment.iapHelper;
         if (iapHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iapHelper");
            throw null;
         }

         body.put("purchaseToken", iapHelper.purchaseToken);
         // oper goes into the body as given, and EventMetadataLoader below is built with the same
         // oper value alongside the fragment.
         body.put("oper", oper);
         body.put("lang", App.language);
         // JsonObjectRequest with a non-null body is sent as a POST; success goes to
         // EventMetadataLoader and failure to ErrorHandler built with 5 and the fragment.
         Request<JSONObject> request = new JsonObjectRequest("https://sportsapp.example/ajax/livebets_google_actions.php", body,
                 new EventMetadataLoader(fragment, oper), new ErrorHandler(5, fragment));
         // Arguments are initial timeout 0 ms, at most one retry and backoff multiplier 1.0;
         // Volley grows the timeout by timeout × multiplier, so the retry keeps 0 + 0 × 1.0 = 0
         // ms.
         request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
         AppCompatActivity context = fragment.activityContext;
         if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
            throw null;
         }

         // A new request queue is created on every call; Volley runs the request off the main
         // thread and delivers the listener callbacks on the main thread.
         Volley.newRequestQueue(context).add(request);
      } catch (Throwable throwable) {
         throw sneakyThrow(throwable);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      View root = inflater.inflate(R.layout.fragment_info, container, false);
      // id always holds the id most recently looked up, so when a lookup returns null the
      // exception below names that view; if progressBar is missing, id is R.id.progressBar at the
      // throw.
      int id = R.id.floatBtnUp;
      FloatingActionButton floatBtnUp = (FloatingActionButton)ViewBindings.findChildViewById(root, id);
      if (floatBtnUp != null) {
         id = R.id.imgBack;
         ImageView imgBack = (ImageView)ViewBindings.findChildViewById(root, id);
         if (imgBack != null) {
            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar)ViewBindings.findChildViewById(root, id);
            if (progressBar != null) {
               id = R.id.toolbar;
               // toolbar must exist in the layout, but it is not passed to FragmentInfoBinding.
               LinearLayout toolbar = (LinearLayout)ViewBindings.findChildViewById(root, id);
               if (toolbar != null) {
                  id = R.id.txtTitle;
                  TextView txtTitle = (TextView)ViewBindings.findChildViewById(root, id);
                  if (txtTitle != null) {
                     id = R.id.webView;
                     WebView webView = (WebView)ViewBindings.findChildViewById(root, id);
                     if (webView != null) {
                        // The root is cast to ConstraintLayout, so the layout's top element must
                        // be one or a ClassCastException results.
                        ConstraintLayout layout = (ConstraintLayout)root;
                        this.binding = new FragmentInfoBinding(layout, floatBtnUp, imgBack, progressBar, txtTitle, webView);
                        return layout;
                     }
                  }
               }
            }
         }
      }

      // Reached only when some lookup returned null; getResourceName turns the int id into its
      // package:type/entry name for the message.
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // After this, any binding read before the next onCreateView fails its checkNotNull instead
      // of touching destroyed views.
      this.binding = null;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      // requireActivity throws IllegalStateException when the fragment is not attached, and the
      // cast requires the host to be an AppCompatActivity.
      this.activityContext = (AppCompatActivity)this.requireActivity();
      SharedPreferences sharedPreferences = this.activityContext.getSharedPreferences("LiveBets_Config", Context.MODE_PRIVATE);
      Intrinsics.checkNotNullExpressionValue(sharedPreferences, "activityContext.getShare\u2026me, Context.MODE_PRIVATE)");
      this.prefs = sharedPreferences;
      AppCompatActivity activity = this.activityContext;
      if (activity == null) {
         Intrinsics.throwUninitializedPropertyAccessException("activityContext");
         throw null;
      }

      Volley.newRequestQueue(activity);
      LazyValue instance = BillingManager.INSTANCE;
      activity = this.activityContext;
      if (activity == null) {
         Intrinsics.throwUninitializedPropertyAccessException("activityContext");
         throw null;
      }

      // iapHelper must be set here, because its purchaseToken is read further down when building
      // the POST parameters.
      this.iapHelper = (BillingManager)instance.getValue(activity);
      FragmentInfoBinding binding = this.binding;
      Intrinsics.checkNotNull(binding);
      WebView webView = binding.webView;
      Intrinsics.checkNotNullExpressionValue(webView, "binding.webView");
      this.webView = webView;
      // JavaScript must be on for the bridges registered below to be callable from the page.
      webView.getSettings().setJavaScriptEnabled(true);
      webView = this.webView;
      if (webView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("webView");
         throw null;
      }

      webView.getSettings().setSupportZoom(true);
      webView = this.webView;
      if (webView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("webView");
         throw null;
      }

      webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
      // The stored cookie is set before postUrl so it applies to the first request; an empty
      // value, which is also the default when none is stored, leaves the cookie store unchanged.
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      SharedPreferences prefs = this.prefs;
      if (prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("prefs");
         throw null;
      }

      String cookie = prefs.getString("Cookie", "");
      if (!Intrinsics.areEqual(cookie, "")) {
         cookieManager.setCookie("https://sportsapp.example", cookie);
      }

      // With no arguments or no "url" entry, the fixed default page is loaded.
      Bundle arguments = this.getArguments();
      String urlArgument = null;
      if (arguments != null) {
         urlArgument = arguments.getString("url");
      }

      String url;
      if (urlArgument == null) {
         url = "https://sportsapp.example/livebettingbot/stat.php";
      } else {
         url = urlArgument;
      }

      binding = this.binding;
      Intrinsics.checkNotNull(binding);
      arguments = this.getArguments();
      String caption = null;
      if (arguments != null) {
         caption = arguments.getString("caption");
      }

      // A missing caption passes null, which TextView shows as empty text.
      binding.txtTitle.setText(caption);
      arguments = this.getArguments();
      Object jsInterface;
      String isSettings;
      if (arguments != null) {
         isSettings = arguments.getString("is_settings");
      } else {
         isSettings = null;
      }

      // Only the exact string "1" selects settings mode: toReload is cleared, JsBridge is added as
      // "btnUnsubscribe" and InfoJsBridge as "Android". Any other value, or none, adds only
      // UnlockJsBridge as "Android".
      if (Intrinsics.areEqual(isSettings, "1")) {
         prefs = this.prefs;
         if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
         }

         prefs.edit().putBoolean("toReload", false).apply();
         webView = this.webView;
         if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
         }

         webView.addJavascriptInterface(new JsBridge(this), "btnUnsubscribe");
         webView = this.webView;
         if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
         }

         jsInterface = new InfoJsBridge(this);
      } else {
         webView = this.webView;
         if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
         }

         jsInterface = new UnlockJsBridge(this);
      }

      // Interfaces are added before postUrl because WebView exposes them to pages loaded after the
      // call; registered later, the first page would not see them.
      webView.addJavascriptInterface(jsInterface, "Android");
      webView = this.webView;
      if (webView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("webView");
         throw null;
      }

      // Set before the load starts, so the client sees the first navigation.
      webView.setWebViewClient(new InfoWebViewClient(this));
      prefs = this.prefs;
      if (prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("prefs");
         throw null;
      }

      String regId = prefs.getString("RegId", "");
      // For lang en, RegId abc, a non-empty purchase token, zone Europe/Berlin and a "param"
      // argument of x=1, the body becomes
      // device_app=livebets&lang=en&device_token=abc&ptoken=1&timezone=Europe/Berlin&x=1.
      String params = "device_app=livebets&lang=" + App.language;
      // An empty RegId, the default when none is stored, omits device_token entirely.
      if (!Intrinsics.areEqual(regId, "")) {
         params = params + "&device_token=" + regId;
      }

      BillingManager iapHelper = this.iapHelper;
      if (iapHelper == null) {
         Intrinsics.throwUninitializedPropertyAccessException("iapHelper");
         throw null;
      }

      // Only the flag ptoken=1 is sent, not the token itself, and only when the token is
      // non-empty.
      if (!Intrinsics.areEqual(iapHelper.purchaseToken, "") && !Intrinsics.areEqual(params, "")) {
         params = params + "&ptoken=1";
      }

      TimeZone timeZone = TimeZone.getDefault();
      Intrinsics.checkNotNullExpressionValue(timeZone, "getDefault()");
      params = params + "&timezone=" + timeZone.getID();
      arguments = this.getArguments();
      // The "param" argument is appended as given after '&', so it must already be key=value text
      // with any needed encoding; an empty or absent value adds nothing.
      if (!Intrinsics.areEqual(arguments != null ? arguments.getString("param", "") : "", "")) {
         StringBuilder builder = (new StringBuilder()).append(params).append('&');
         arguments = this.getArguments();
         params = builder.append(arguments != null ? arguments.getString("param") : null).toString();
      }

      webView = this.webView;
      if (webView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("webView");
         throw null;
      }

      // postUrl sends these UTF-8 bytes as the body of a POST to url.
      byte[] postData = params.getBytes(kotlin.text.Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(postData, "this as java.lang.String).getBytes(charset)");
      webView.postUrl(url, postData);
      binding = this.binding;
      Intrinsics.checkNotNull(binding);
      // The same two listener classes are used in LockFragment, there constructed with 2 instead
      // of 1.
      binding.imgBack.setOnClickListener(new FragmentButtonListener(1, this));
      binding = this.binding;
      Intrinsics.checkNotNull(binding);
      binding.floatBtnUp.setOnClickListener(new FragmentNavListener(1, this));
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to the erased T is unchecked, so the original Throwable is thrown as it is; the
      // method never returns, and its RuntimeException return type only lets callers write throw
      // sneakyThrow(...).
      throw (T) thrown;
   }
}
