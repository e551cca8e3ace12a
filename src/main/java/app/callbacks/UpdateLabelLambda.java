/*
 * Rewrites the text held in a shared Ref.ObjectRef so its follow wording matches the fragment's
 * isLogged flag, using the Context passed in to look up the strings. The result is written back
 * into the same ref, and the caller reads the new text from it after invoking.
 */
package app.callbacks;

import com.teldato.livebets.PicksFragment;
import com.teldato.livebets.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/** Replaces the follow/upgrade wording in the referenced text depending on the fragment's flag. */
public final class UpdateLabelLambda extends Lambda implements Function1 {
    public final PicksFragment fragment;
    /**
     * Shared with the caller; each invocation reads element and then replaces it.
     */
    public final Ref.ObjectRef<String> textRef;

    public UpdateLabelLambda(PicksFragment fragment, Ref.ObjectRef<String> textRef) {
        super(1);
        this.fragment = fragment;
        this.textRef = textRef;
    }

    @Override
    public final Object invoke(Object p0) {
        android.content.Context context = (android.content.Context) p0;
        Intrinsics.checkNotNullParameter(context, "$this$checkIfFragmentAttached");
        boolean isLogged = this.fragment.isLogged;
        String text = this.textRef.element;
        String oldText;
        String newText;
        // Logged in: join_follow goes to follow_winners first, and that result is kept in text.
        if (isLogged) {
            String joinFollow = context.getString(R.string.join_follow);
            Intrinsics.checkNotNullExpressionValue(joinFollow, "getString(R.string.join_follow)");
            oldText = context.getString(R.string.follow_winners);
            Intrinsics.checkNotNullExpressionValue(oldText, "getString(R.string.follow_winners)");
            // String.replace swaps every literal occurrence, not only the first.
            text = text.replace(joinFollow, oldText);
            this.textRef.element = text;
            oldText = context.getString(R.string.upgrade_follow);
            Intrinsics.checkNotNullExpressionValue(oldText, "getString(R.string.upgrade_follow)");
            newText = context.getString(R.string.follow_winners);
            Intrinsics.checkNotNullExpressionValue(newText, "getString(R.string.follow_winners)");
        } else {
            oldText = context.getString(R.string.follow_winners);
            Intrinsics.checkNotNullExpressionValue(oldText, "getString(R.string.follow_winners)");
            newText = context.getString(R.string.upgrade_follow);
            Intrinsics.checkNotNullExpressionValue(newText, "getString(R.string.upgrade_follow)");
        }
        // When not logged in, every follow_winners text is replaced by upgrade_follow. When logged
        // in, both join_follow and upgrade_follow end up as follow_winners.
        this.textRef.element = text.replace(oldText, newText);
        return Unit.INSTANCE;
    }
}
