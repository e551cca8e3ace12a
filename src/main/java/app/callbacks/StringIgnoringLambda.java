package app.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Shared one-argument callback. It rejects a null or non-String argument and otherwise returns
 * Unit.
 */
public final class StringIgnoringLambda extends Lambda implements Function1 {
   public static final StringIgnoringLambda INSTANCE = new StringIgnoringLambda();

   public StringIgnoringLambda() {
      super(1);
   }

   @Override
   public final Object invoke(Object message) {
      Intrinsics.checkNotNullParameter((String) message, "it");
      return Unit.INSTANCE;
   }
}
