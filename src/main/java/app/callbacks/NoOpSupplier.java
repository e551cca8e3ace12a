/*
 * Zero-argument Kotlin function with no effect that returns Unit; the stateless INSTANCE singleton
 * can be shared by every caller that needs one.
 */
package app.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoOpSupplier extends Lambda implements Function0 {
   public static final NoOpSupplier INSTANCE = new NoOpSupplier();

   public NoOpSupplier() {
      super(0);
   }

   @Override
   public final Object invoke() {
      return Unit.INSTANCE;
   }
}
