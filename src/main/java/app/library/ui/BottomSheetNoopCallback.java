/*
 * Bottom-sheet callback whose slide and state-change handlers both do nothing, so attaching it
 * changes no sheet behaviour.
 */
package app.library.ui;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetNoopCallback extends BottomSheetBehavior.BottomSheetCallback {
   @Override
   public final void onSlide(View bottomSheet, float slideOffset) {
   }

   @Override
   public final void onStateChanged(View bottomSheet, int newState) {
   }
}
