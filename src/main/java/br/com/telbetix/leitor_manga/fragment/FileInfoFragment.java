/*
 * Shows file details in two forms, an embedded fragment and a bottom-sheet dialog, and both fill
 * the comic_detail_itens list through addInfoRow with one label and value per row. Only the bottom
 * sheet loads data. When comic is set, its onStart expands and sizes the sheet, shows the loading
 * indicator and runs an InfoLoader on a new thread, which posts InfoLoader.showInfo back to the UI
 * thread. The embedded fragment only wires its close button and hides its item view.
 */
package br.com.telbetix.leitor_manga.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.ui.listeners.SwitchClickListener;

import app.archive.ComicReader;

public class FileInfoFragment extends Fragment {

    public FileItem comic;
    public ComicReader pageSource;

    public boolean pagesError = false;

    public View noSelectedView;
    public View itemSelectedView;
    public Context context;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        context = view.getContext();
        KuroReaderApp.getInstance();
        noSelectedView = view.findViewById(R.id.no_selected);
        itemSelectedView = view.findViewById(R.id.item_selected);

        view.findViewById(R.id.btn_close_info)
                .setOnClickListener(new SwitchClickListener(this, view, 8));

        // The fragment opens with the item details and loading indicator hidden; noSelectedView is
        // left as the layout sets it.
        this.itemSelectedView.setVisibility(View.GONE);
        // getView() can be null, so every lookup through it is guarded.
        if (getView() != null) {
            getView().findViewById(R.id.loading_display).setVisibility(View.GONE);
        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to container.
        View rootView = inflater.inflate(R.layout.fragment_file_info, container, false);

        return rootView;
    }

    /**
     * A null value adds no row. label is a string resource id. The row is attached only while getView()
     * is non-null.
     */
    public final void addInfoRow(int label, String value) {
        if (value != null) {
            LinearLayout infoRow = (LinearLayout) View.inflate(getContext(), R.layout.fragment_file_info_row, null);

            TextView labelText = infoRow.findViewById(R.id.item_title);
            // label is resolved before anything is attached, so an id that is not a string
            // resource fails before a row is added.
            labelText.setText(getResources().getString(label));

            TextView valueText = infoRow.findViewById(R.id.item_value);
            valueText.setText(value);
            if (getView() != null) {
                // Rows are appended in call order, below any existing ones.
                LinearLayout i = (LinearLayout) getView().findViewById(R.id.comic_detail_itens);
                i.addView(infoRow);
            }
        }
    }

    /**
     * Bottom-sheet version that loads page data itself; comic must be set before it starts, since
     * onStart reads it to decide whether to load.
     */
    public static class InfoBottomSheet extends BottomSheetDialogFragment {

        public Context context;

        public FileItem comic;
        public ComicReader pageSource;

        /**
         * Set by InfoLoader when the comic cannot be loaded or scanned; the pages row is then left
         * out.
         */
        public boolean pagesError = false;

        public View itemSelectedView;

        public static InfoBottomSheet newInstance() {
            InfoBottomSheet fragment = new InfoBottomSheet();
            // Style 0 is DialogFragment.STYLE_NORMAL, with the sheet theme applied.
            fragment.setStyle(0, R.style.BottomSheetDialogTheme);
            fragment.setArguments(new Bundle());
            return fragment;
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public final void onStart() {
            super.onStart();
            View bottomSheet = (FrameLayout) ((BottomSheetDialog) getDialog())
                    .findViewById(R.id.design_bottom_sheet);
            // The sheet opens fully expanded, its peek height equals its current height and the
            // collapsed state is skipped, so dragging down goes straight to hidden.
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(bottomSheet.getHeight());
            behavior.setSkipCollapsed(true);
            ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();

            // Width is the shorter screen side capped at 500dp; in landscape that side is
            // heightPixels. For example, 1080 px against 500dp at density 2.75 (1375 px) gives
            // 1080.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = Math.min(Utils.getDisplayMetricsSafe(this.context).heightPixels, Utils.dpToPixels(this.context, 500));
                bottomSheet.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = Math.min(Utils.getDisplayMetricsSafe(this.context).widthPixels, Utils.dpToPixels(this.context, 500));
            }

            // With no comic nothing loads; otherwise the item view stays hidden and the loading
            // indicator shows until showInfo fills the sheet and hides it.
            if (this.comic != null) {
                this.itemSelectedView.setVisibility(View.GONE);
                if (getView() != null) {
                    getView().findViewById(R.id.loading_display).setVisibility(View.VISIBLE);
                }

                // Get pages in another thread
                InfoLoader loader = new InfoLoader(this);
                new Thread(loader).start();
            }
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // With attachToRoot true, inflate returns the container when one is given rather than
            // the layout's own root.
            View rootView = inflater.inflate(R.layout.fragment_file_info_bottomsheet, container, true);

            return rootView;
        }


        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            // context feeds the display metrics used in onStart, and itemSelectedView is toggled
            // by onStart and showInfo; this runs before onStart, so both are set by then.
            this.context = view.getContext();
            KuroReaderApp.getInstance();
            this.itemSelectedView = view.findViewById(R.id.item_selected);
        }

        /**
         * Same rule as the fragment version: null values add no row, and nothing is added while
         * getView() is null.
         */
        public final void addInfoRow(int label, String value) {
            if (value != null) {
                LinearLayout infoRow = (LinearLayout) View.inflate(getContext(), R.layout.fragment_file_info_row, null);

                TextView labelText = infoRow.findViewById(R.id.item_title);
                labelText.setText(getResources().getString(label));

                TextView valueText = infoRow.findViewById(R.id.item_value);
                valueText.setText(value);
                if (getView() != null) {
                    // showInfo clears this list before adding rows, so a reload does not duplicate
                    // them.
                    LinearLayout i = (LinearLayout) getView().findViewById(R.id.comic_detail_itens);
                    i.addView(infoRow);
                }
            }
        }
    }
}
