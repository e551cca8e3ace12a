package app.listeners;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.view.e0_2;
import app.view.g_2;

import app.listeners.e_2;

/** Input connection that passes content committed by the IME to the target view. */
public final class ContentInputConnection extends InputConnectionWrapper {
    public final l0.d_2 callback;

    public ContentInputConnection(InputConnection inputConnection, MultiCallback callback) {
        super(inputConnection, false);
        this.callback = callback;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        e_2 inputContentInfo2 = inputContentInfo == null ? null : new e_2(new e_2.a_2(inputContentInfo));
        View view = (View) ((MultiCallback) callback).target;
        boolean handled = false;
        receive: {
            Bundle extras;
            // Bit 1 is the platform flag that grants read permission on the content URI. If the
            // request fails, local handling is skipped and the wrapped connection gets the
            // content.
            if ((flags & 1) != 0) {
                try {
                    ((e_2.a_2) inputContentInfo2.a).b();
                } catch (Exception e) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                    break receive;
                }
                InputContentInfo obj = (InputContentInfo) ((e_2.a_2) inputContentInfo2.a).a();
                // The caller's bundle is copied, not changed, before the content info is added.
                extras = bundle == null ? new Bundle() : new Bundle(bundle);
                extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", obj);
            } else {
                extras = bundle;
            }
            e_2.a_2 impl;
            ClipData clip = new ClipData(((e_2.a_2) inputContentInfo2.a).a.getDescription(), new ClipData.Item((impl = (e_2.a_2) inputContentInfo2.a).a.getContentUri()));
            g_2.b_2 builder;
            if (Build.VERSION.SDK_INT >= 31) {
                builder = new g_2.a_2(clip, 2);
            } else {
                builder = new g_2.c(clip, 2);
            }
            builder.a(impl.a.getLinkUri());
            builder.setExtras(extras);
            if (e0_2.g(view, builder.build()) == null) {
                handled = true;
            }
        }
        if (handled) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
