/*
 * Shows the reader settings in a bottom sheet and, when the sheet closes, pushes any changes back
 * into the ReaderFragment. onAction snapshots the current transition and rendering preferences
 * into a SettingsSheetState and attaches it as the sheet's listener. onStart expands the sheet and
 * embeds SettingsActivity.ReaderSettingsFragment to edit the preferences. onDismiss compares the
 * snapshot with fresh preference reads. A changed transition rebuilds the pager transformer and
 * adapter, and a changed rendering option triggers onConfigurationChanged. A long press opens the
 * full SettingsActivity instead.
 */
package app.reader.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import reader.ReaderFragment;
import app.util.AppPreferences;

import app.reader.PageTransformType;

import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

public final class SettingsButton extends ActionItem {
	public SettingsButton (Context ctxt, Boolean tempBool) {
		super (ctxt, tempBool);
	}
	
	@Override
	public void onAction (View view) {
		final BottomSheetDialogFragment settingsSheet = new SettingsSheet();
		settingsSheet.setStyle(0, R.style.BottomSheetDialogTheme);
		final AppPreferences settings = KuroReaderApp.getInstance().prefs;
		((SettingsSheet)settingsSheet).listener = new SettingsSheetState(this,
					settings.getStringPref("page_sliding_transition", "1"), settings,
					settings.isClassicReader(), settings.is32Bits(), settings.isAntialiased(), settings.isDoublePageLandscape(),
					settings.isDynamicBackground(), settings.isAutoCrop(), settings.getBooleanPref("image_filtering_aa", true));
		settingsSheet.show(((ReaderFragment)fragment).getParentFragmentManager(), "dialog");
	}
	
	@Override
	public boolean onLongClick() {
		getContext().startActivity (new Intent (getContext(), SettingsActivity.class));
		return true;
	}
	
	@Override
	public ActionDefinition.ActionSpecEntry getSpec() {
		ActionDefinition.ActionSpecEntry specEntry = new ActionDefinition.ActionSpecEntry();
		specEntry.id = 307;
		specEntry.placement = 3;
		specEntry.iconRes = R.drawable.ic_settings_new;
		specEntry.titleRes = R.string.viewer_setup;
		specEntry.longClickable = true;
		return specEntry;
	}
	
	@Override
	public CircleButton getButton() {
		return super.getButton();
	}

	public static class SettingsSheet extends BottomSheetDialogFragment {

		/**
		 * The interface is empty; onDismiss casts the listener to SettingsSheetState, so any other
		 * implementation would throw ClassCastException there.
		 */
		public interface SettingsSheetListener {

		}
	
		/**
		 * When this is null, onDismiss skips all reapply work and only dismisses.
		 */
		public SettingsSheetListener listener;
		
		@Override
		public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate (R.layout.plugin_reader_settings, container, false);
		}
		
		@Override
		public void onStart () {
			super.onStart();
			// Looks up the Material bottom sheet container inside the dialog; if it is missing,
			// sizing is skipped but the settings fragment is still embedded.
			FrameLayout bottomSheetView = ((BottomSheetDialog)getDialog())
					.findViewById(R.id.design_bottom_sheet);
			if(bottomSheetView != null) {
				BottomSheetBehavior<FrameLayout> bottomSheetBehavior =
					BottomSheetBehavior.from(bottomSheetView);
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				// The peek height is set to the current height and collapsing is skipped, so the
				// sheet goes straight from expanded to hidden instead of resting half open.
				bottomSheetBehavior.setPeekHeight(bottomSheetView.getHeight());
				bottomSheetBehavior.setSkipCollapsed(true);
				final ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams)bottomSheetView.getLayoutParams();
				// In landscape the width is set to the display height, the short side. For
				// example, landscape metrics of 2400×1080 give a 1080-pixel-wide sheet.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					final DisplayMetrics displayMetrics = Utils.getDisplayMetricsSafe(requireContext());
					layoutParams.width = displayMetrics.heightPixels;
					bottomSheetView.setLayoutParams(layoutParams);
				} else {
					// In portrait the width is written into the params object without a
					// setLayoutParams call.
					layoutParams.width = Utils.getDisplayMetricsSafe(requireContext()).widthPixels;
				}
			}
			// The child fragment is replaced on every onStart, so the sheet always shows a fresh
			// settings fragment.
			final FragmentManager fm = getChildFragmentManager();
			
			final FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.replace(R.id.setup_fragment, new SettingsActivity.ReaderSettingsFragment());
			fragmentTransaction.commit();
		}
	
		@Override
		public void onDismiss(final DialogInterface dialog) {
			if (this.listener != null) {
				final SettingsSheetState state = (SettingsSheetState)this.listener;
				final ReaderFragment rf = (ReaderFragment)(state.parent.fragment);
				// These three calls run on every dismissal, whether or not anything changed.
				rf.applyScrollSensibility();
				rf.applyScreenSettings();
				rf.refreshPages();

				if (!state.pageTransition.equals(state.settings.getStringPref("page_sliding_transition", "1"))) {
					if (rf.pager != null && rf.pageAdapter != null) {
						// Sanity check
						final PageTransformType[] types = PageTransformType.values();
						// The stored string is parsed and used directly as an enum index:
						// non-numeric text throws NumberFormatException, and a value past the last
						// PageTransformType throws ArrayIndexOutOfBoundsException.
						final int selection = Integer.parseInt(rf.settings.getStringPref("page_sliding_transition",
								"1"));
						final PageTransformType transformType = types[selection];
						rf.pager.setPageTransformer(PageTransformType.getTransformer(transformType, rf.pager));
						// Reattaching the adapter resets the pager, so the position is restored
						// afterwards. The code subtracts one from currentPage, for example page 5
						// becomes item 4.
						rf.pager.setAdapter(rf.pageAdapter);
						// Recover the last position if it's possible
						rf.pager.setCurrentItem(rf.currentPage - 1, false);
					}
				}

				// A difference in any one of these seven snapshot values is enough to reload.
				final boolean doRestart = state.classic != state.settings.isClassicReader()
						|| state.long32 != state.settings.is32Bits()
						|| state.antialiased != state.settings.isAntialiased()
						|| state.doublePage != state.settings.isDoublePageLandscape()
						|| state.dynamicBackground != state.settings.isDynamicBackground()
						|| state.autoCrop != state.settings.isAutoCrop()
						|| state.aaScaling != state.settings.getBooleanPref("image_filtering_aa", true);

				// Reload the pages when a rendering option changed
				if (doRestart) {
					// Reuses the configuration-change path with the current configuration to
					// reload pages with the new rendering options.
					rf.onConfigurationChanged(rf.getResources().getConfiguration());
				}
			}
			// Called last so the dialog finishes dismissing after the fragment has been updated.
			super.onDismiss(dialog);
		}
	}
}
