/*
 * Bottom sheet dialog that inflates custom_bottomsheet_dialog. In onCreate it opens the sheet
 * fully expanded, with a transparent container, 25 dp side margins and, in landscape, a width
 * equal to the display height.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class RoundedBottomSheetDialog extends BottomSheetDialog {
    public RoundedBottomSheetDialog(@NonNull Context context) {
        // A theme id of 0 lets the base dialog resolve its theme from the context; the base
        // constructor also reads the theme's enableEdgeToEdge attribute.
        super(context, 0);
        setContentView(R.layout.custom_bottomsheet_dialog);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);

        // Starts expanded and skips the collapsed state, so dragging down hides the sheet instead
        // of stopping at the peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(bottomSheet.getHeight());
        behavior.setSkipCollapsed(true);
        // The sheet container is made transparent, so only the inflated content's own background
        // is drawn.
        bottomSheet.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
        layoutParams.leftMargin = Utils.dpToPixels(getContext(), 25);
        layoutParams.rightMargin = Utils.dpToPixels(getContext(), 25);
        // In landscape the display height is the shorter side; e.g. a 2400x1080 landscape display
        // gives a 1080 px wide sheet.
        if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            layoutParams.width = Utils.getDisplayMetricsSafe(getContext()).heightPixels;
        }
        bottomSheet.setLayoutParams(layoutParams);
    }
}
