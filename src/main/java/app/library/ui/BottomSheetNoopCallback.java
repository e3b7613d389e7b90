package app.library.ui;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Empty bottom-sheet callback: both overridden hooks ignore every event.
 */
public final class BottomSheetNoopCallback extends BottomSheetBehavior.c_2 {
   @Override
   public final void b(View bottomSheet) {
   }

   @Override
   public final void c(View bottomSheet, int newState) {
   }
}
