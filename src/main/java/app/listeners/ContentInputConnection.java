/*
 * Wraps an input method's connection so that content committed by the keyboard is rebuilt as a
 * ContentInfoCompat. That content is offered to the view held in the callback's target through
 * ViewCompat.performReceiveContent. Only when that path fails or leaves content unconsumed does
 * the call fall through to the wrapped connection.
 */
package app.listeners;

import android.content.ClipData;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/** Input connection that passes content committed by the IME to the target view. */
public final class ContentInputConnection extends InputConnectionWrapper {
    public final MultiCallback callback;

    public ContentInputConnection(InputConnection inputConnection, MultiCallback callback) {
        // Passing false makes the wrapper immutable, so a later setTarget call is rejected instead
        // of swapping the wrapped connection.
        super(inputConnection, false);
        this.callback = callback;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        InputContentInfoCompat contentInfoCompat = inputContentInfo == null ? null : InputContentInfoCompat.wrap(inputContentInfo);
        // The target must be a View; the content is delivered to it.
        View view = (View) callback.target;
        boolean handled = false;
        receive: {
            Bundle extras;
            // With the read-grant flag set, URI permission is requested first. If that fails, the
            // failure is logged and handled stays false, so the wrapped connection gets the call.
            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    contentInfoCompat.requestPermission();
                } catch (Exception e) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                    break receive;
                }
                InputContentInfo frameworkInfo = (InputContentInfo) contentInfoCompat.unwrap();
                // The caller's bundle is copied so that adding the content info does not change
                // it.
                extras = bundle == null ? new Bundle() : new Bundle(bundle);
                // Under this key, a receiver can get back the framework InputContentInfo, whose
                // permission was just granted.
                extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", frameworkInfo);
            } else {
                extras = bundle;
            }
            // The content URI becomes a one-item ClipData, labelled with the IME's description,
            // and marked as coming from the input method.
            ClipData clip = new ClipData(contentInfoCompat.getDescription(), new ClipData.Item(contentInfoCompat.getContentUri()));
            ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD);
            builder.setLinkUri(contentInfoCompat.getLinkUri());
            builder.setExtras(extras);
            // performReceiveContent returns whatever the view did not consume. Null means every
            // item was taken.
            if (ViewCompat.performReceiveContent(view, builder.build()) == null) {
                handled = true;
            }
        }
        if (handled) {
            return true;
        }
        // This is reached on a permission failure or on partly or wholly unconsumed content, and
        // it defers to the wrapped connection's own handling.
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
