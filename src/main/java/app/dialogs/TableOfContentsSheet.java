/*
 * Bottom sheet that lists the table of contents of the open comic, taken from the reader's chapter
 * list. dataSource must be set before the view is created. onViewCreated builds a
 * TableOfContentsAdapter from the activity, dataSource and comicInfo, chooses which hints and
 * which title to show from the adapter's item count, and attaches a dispatcher as the adapter's
 * listener. onStart expands and sizes the sheet.
 */
package app.dialogs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.archive.ComicReader;
import app.ui.list.TableOfContentsAdapter;
import app.model.ChapterList;
import app.ui.listeners.MultiCallbackDispatcher;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * O [TableOfContentsSheet] é uma [BottomSheetDialogFragment] utilizada mostrar um sumário de um arquivo de
 * quadrinhos ou lista personalizada de itens que representem um conteúdo clicável.
 */
public class TableOfContentsSheet extends BottomSheetDialogFragment {

    public ComicReader dataSource;
    public ChapterList.Marker comicInfo;
    public TocListener listener;

    public interface TocListener { }

    /**
     * Expands the sheet fully, uses its current height as the peek height and skips the collapsed
     * state.
     */
    @Override
    public final void onStart() {     super.onStart();
        final BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            final View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                final BottomSheetBehavior<View> sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                sheetBehavior.setPeekHeight(bottomSheet.getHeight());
                sheetBehavior.setSkipCollapsed(true);

                // Ajusta largura da janela na horizontal
                final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                // In landscape the width is the display height, so on a 2400 by 1080 screen the
                // sheet is 1080 pixels wide.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParams.width = Utils.getDisplayMetricsSafe(requireContext()).heightPixels;
                    bottomSheet.setLayoutParams(layoutParams);
                } else {
                    layoutParams.width = Utils.getDisplayMetricsSafe(requireContext()).widthPixels;
                }
            }
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final RecyclerView recyclerView = view.findViewById(R.id.lista);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Cria e configura o adaptador de página
        final TableOfContentsAdapter recyclerAdapter = new TableOfContentsAdapter(getActivity(), dataSource, comicInfo);


        // An empty chapter list is not handed to the adapter, which then keeps its own pages.
        ChapterList pages = dataSource.getChapterList();
        if (pages.size() != 0)
            recyclerAdapter.pages = pages;

        // Verifica se o quadrinho atual não tem um sumário
        view.findViewById(R.id.without_toc).setVisibility(
                recyclerAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

        // The parse help shows only when there are items and the list was not changed: 5 entries
        // with changed false show it, while 5 entries with changed true, or 0 entries, hide it.
        view.findViewById(R.id.toc_parse_help).setVisibility(
                recyclerAdapter.getItemCount() == 0 || pages.changed ? View.GONE : View.VISIBLE);

        recyclerAdapter.notifyDataSetChanged();

        // Se depois de carregado o aquivo, não tiver itens, remove o título
        if (recyclerAdapter.getItemCount() == 0)
            view.findViewById(R.id.title_tv).setVisibility(View.GONE);

        // The item listener is assigned after the adapter is attached and points to a dispatcher
        // that holds this sheet.
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.listener = new MultiCallbackDispatcher(this, 11);
    }

    @NonNull
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.table_of_contents, container, false);
    }
}
