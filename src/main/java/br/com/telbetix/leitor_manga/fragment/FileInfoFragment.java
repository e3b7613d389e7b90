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
import androidx.fragment.app.m_2;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.R.ViewIds;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.ui.listeners.SwitchClickListener;

import app.archive.ComicReader;

/**
 * File details panel. The selected-item view and the loading indicator start hidden.
 */
public class FileInfoFragment extends m_2 {

    public FileItem comic;
    public ComicReader pageSource;

    public boolean pagesError = false;

    public View noSelectedView;
    public View itemSelectedView;
    public Context context;

    @Override
    public final void P(){
    }

    @Override
    public final void W(View view, Bundle savedInstanceState) {
        context = view.getContext();
        KuroReaderApp.getInstance();
        noSelectedView = view.findViewById(ViewIds.no_selected);
        itemSelectedView = view.findViewById(ViewIds.item_selected);

        view.findViewById(ViewIds.btn_close_info)
                .setOnClickListener(new SwitchClickListener(this, view, 8));

        this.itemSelectedView.setVisibility(View.GONE);
        // b2_3 can be null, so every lookup through it is guarded.
        if (this.b2_3 != null) {
            this.b2_3.findViewById(ViewIds.loading_display).setVisibility(View.GONE);
        }
    }


    @Override
    public final View K(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated view is not added to the container here.
        View rootView = inflater.inflate(R.layout.fragment_file_info, container, false);

        return rootView;
    }

    /**
     * A null value adds no row. label is a string resource id. The row is attached only while b2_3
     * is non-null.
     */
    public final void addInfoRow(int label, String value) {
        if (value != null) {
            LinearLayout infoRow = (LinearLayout) View.inflate(o(), R.layout.fragment_file_info_row, null);

            TextView labelText = infoRow.findViewById(ViewIds.item_title);
            labelText.setText(y().getString(label));

            TextView valueText = infoRow.findViewById(ViewIds.item_value);
            valueText.setText(value);
            if (this.b2_3 != null) {
                LinearLayout i = (LinearLayout) this.b2_3.findViewById(ViewIds.comic_detail_itens);
                i.addView(infoRow);
            }
        }
    }

    /**
     * Bottom sheet that shows one file's details, loaded off the UI thread by InfoLoader.
     */
    public static class InfoBottomSheet extends com.google.android.material.bottomsheet.b_2 {

        public Context context;

        public FileItem comic;
        public ComicReader pageSource;

        public boolean pagesError = false;

        public View itemSelectedView;

        public static InfoBottomSheet newInstance() {
            InfoBottomSheet fragment = new InfoBottomSheet();
            // The style must be set before the dialog is created; the arguments start as an empty
            // Bundle.
            fragment.y0(0, R.style.BottomSheetDialogTheme);
            fragment.k0(new Bundle());
            return fragment;
        }

        @Override
        public final void J(Bundle savedInstanceState) {
            super.J(savedInstanceState);
        }

        @Override
        public final void F() {
            // The sheet opens expanded, and its peek height is its current height.
            Z1 = true;
            View bottomSheet = (FrameLayout) ((com.google.android.material.bottomsheet.a_2) C2)
                    .findViewById(ViewIds.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.x(bottomSheet);
            behavior.E(BottomSheetBehavior.STATE_EXPANDED);
            behavior.D(bottomSheet.getHeight());
            behavior.H = true;
            ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.f_2) bottomSheet.getLayoutParams();

            // In both orientations the width is the display's shorter side, capped at 500 dp. For
            // example, a 1080 px short side at density 2.75 gives min(1080, 1375) = 1080 px.
            if (y().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = Math.min(Utils.getDisplayMetrics(this.context).heightPixels, Utils.dpToPx(this.context, 500));
                bottomSheet.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = Math.min(Utils.getDisplayMetrics(this.context).widthPixels, Utils.dpToPx(this.context, 500));
            }

            // With no comic set, nothing loads and the details stay hidden. Otherwise the loading
            // indicator shows until InfoLoader posts showInfo back.
            if (this.comic != null) {
                this.itemSelectedView.setVisibility(View.GONE);
                if (this.b2_3 != null) {
                    this.b2_3.findViewById(ViewIds.loading_display).setVisibility(View.VISIBLE);
                }

                // Get pages in another thread
                InfoLoader loader = new InfoLoader(this);
                new Thread(loader).start();
            }
        }

        @Override
        public final View K(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_file_info_bottomsheet, container, true);

            return rootView;
        }


        @Override
        public final void W(View view, Bundle savedInstanceState) {
            this.context = view.getContext();
            KuroReaderApp.getInstance();
            this.itemSelectedView = view.findViewById(ViewIds.item_selected);
        }

        /**
         * Same rule as the fragment version: null values add no row, and nothing is added while
         * b2_3 is null.
         */
        public final void addInfoRow(int label, String value) {
            if (value != null) {
                LinearLayout infoRow = (LinearLayout) View.inflate(o(), R.layout.fragment_file_info_row, null);

                TextView labelText = infoRow.findViewById(ViewIds.item_title);
                labelText.setText(y().getString(label));

                TextView valueText = infoRow.findViewById(ViewIds.item_value);
                valueText.setText(value);
                if (this.b2_3 != null) {
                    LinearLayout i = (LinearLayout) this.b2_3.findViewById(ViewIds.comic_detail_itens);
                    i.addView(infoRow);
                }
            }
        }
    }
}
