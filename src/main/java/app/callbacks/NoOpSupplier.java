package app.callbacks;

import n7.Unit;
import v7.Function0;
import w7.Lambda;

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
