/*
 * Bottom sheet that lists the metadata sources a comic's details can be fetched from, with a field
 * for a link and a button to start the fetch. The constructor adds a MyAnimeListMetadata source to
 * the host registry unless an equal one is already there. onViewCreated shows the registry's hosts
 * through HostAdapter, which hands row clicks to the hosting MetadataEditActivity. Whenever the
 * sheet pauses it remembers the clipboard text; on resume, if a link is awaited, it puts a changed
 * clipboard link that some host accepts into the field. resolveError turns two error codes into
 * readable messages.
 */
package app.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.HostRegistry;
import app.ui.list.ClickHandler;
import app.metadata.MyAnimeListMetadata;
import app.metadata.ScrapingHost;
import app.adapter.HostViewHolder;
import app.ui.listeners.MetadataEditActivity;
import app.ui.listeners.MultiClickListener;
import app.util.StringUtils;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Iterator;

public class EditorScrapingSheet extends BottomSheetDialogFragment {

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    public EditText filterText;
    public boolean awaitingPaste = false;
    public String lastClipboard = null;
    /**
     * Holds the hosts shown in the list and checked against clipboard links; the adapter is given
     * this same list object.
     */
    public final HostRegistry hostRegistry =
            new HostRegistry(2);

    public EditorScrapingSheet() {
        MyAnimeListMetadata myAnimeList = new MyAnimeListMetadata(getContext());
        ArrayList<ScrapingHost> hosts = ((ArrayList<ScrapingHost>) this.hostRegistry.hosts);
        // The contains check keeps the registry from holding the source twice when an equal one is
        // already present.
        if (!hosts.contains(myAnimeList)) {
            ((ArrayList<ScrapingHost>) this.hostRegistry.hosts).add(myAnimeList);
        }
    }

    /**
     * Opens the sheet fully expanded, makes its peek height equal to its current height and skips
     * the collapsed state, so dragging it down hides it instead of stopping halfway.
     */
    @Override
    public final void onStart() {     super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        View bottomSheet = null;
        if (dialog != null) {
            View found = dialog.findViewById(R.id.design_bottom_sheet);
            if (found == null) {
                bottomSheet = null;
            } else {
                bottomSheet = found;
            }
        }
        if (bottomSheet != null) {
            final BottomSheetBehavior<View> sheetBehavior = BottomSheetBehavior.from(bottomSheet);
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            sheetBehavior.setPeekHeight(bottomSheet.getHeight());
            sheetBehavior.setSkipCollapsed(true);

            // Ajusta largura da janela na horizontal
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            // In landscape the width is set to the display height, the shorter side: on a 2400 by
            // 1080 screen turned sideways the sheet is 1080 pixels wide instead of spanning all
            // 2400.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = Utils.getDisplayMetricsSafe(requireContext()).heightPixels;
                bottomSheet.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = Utils.getDisplayMetricsSafe(requireContext()).widthPixels;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor_scraping, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final MaterialButton generateButton = (MaterialButton) view.findViewById(R.id.generate_button);
        filterText = (EditText) view.findViewById(R.id.filter_text_view);

        // Configura o listener de ação do botão
        generateButton.setOnClickListener(new MultiClickListener(this, generateButton, 6));
        final RecyclerView hostList = (RecyclerView) view.findViewById(R.id.host_list);

        hostList.setHasFixedSize(true);
        hostList.setLayoutManager(new LinearLayoutManager(getContext()));
        ArrayList<ScrapingHost> hosts = (ArrayList<ScrapingHost>) this.hostRegistry.hosts;
        hostList.setAdapter(new EditorScrapingSheet.HostAdapter(hosts));
    }

    // Ao voltar, preenche o campo com um link novo da área de transferência que algum host aceite
    @Override
    public final void onResume() {
        super.onResume();
        // This only runs while a link is awaited; the flag is cleared once a link has been filled
        // in, so later returns leave the field untouched.
        if (this.awaitingPaste == true) {
            ClipData data = ((ClipboardManager) requireActivity().getSystemService("clipboard")).getPrimaryClip();
            if (data != null) {
                // A first item without text turns into the string "null", which fails the http
                // check and is ignored.
                String clipboardText = String.valueOf(data.getItemAt(0).getText());
                if (clipboardText.startsWith("http")) {
                    // A clipboard equal to the one saved in onPause was already there when the
                    // user left, so only a link copied in the meantime is used.
                    boolean equals = clipboardText.equals(this.lastClipboard);
                    if (!equals) {
                        Iterator<ScrapingHost> iterator = ((ArrayList<ScrapingHost>) this.hostRegistry.hosts).iterator();
                        boolean anyMatch;
                        // The loop stops at the first host that accepts the link and fills the
                        // field with it; when no host accepts it, the loop ends without changes
                        // and the flag stays set.
                        while (true) {
                            if (iterator.hasNext()) {
                                ScrapingHost host = iterator.next();
                                boolean accepted = host.accepts(clipboardText);
                                if (!accepted) {
                                    continue;
                                }
                                anyMatch = true;
                            } else {
                                anyMatch = false;
                            }
                            if (anyMatch) {
                                this.awaitingPaste = false;
                                filterText.setText(clipboardText, TextView.BufferType.EDITABLE);
                                // Places the cursor at the end of the pasted link.
                                filterText.setSelection(clipboardText.length());
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    // Guarda o conteúdo da área de transferência ao sair
    @Override
    public final void onPause() {
        super.onPause();
        // Remembers the clipboard text so onResume can tell a newly copied link from one that was
        // already there; a first item without text stores null.
        ClipData data = ((ClipboardManager) requireActivity().getSystemService("clipboard")).getPrimaryClip();
        if (data != null) {
            CharSequence itemText = data.getItemAt(0).getText();
            String text = itemText == null ? null : itemText.toString();
            this.lastClipboard = text;
        }
    }

    /**
     * Maps the codes NULL_URL and INCOMPATIBLE_URL to localized messages and returns any other
     * error text unchanged.
     */
    public final String resolveError(String error) {
        switch (error) {
            case "NULL_URL": {
                int resId = R.string.error_invalid_url;
                return getString(resId);
            }
            case "INCOMPATIBLE_URL": {
                int resId = R.string.error_incompatible_url;
                return getString(resId);
            }
            default:
                return error;
        }
    }

    public final class HostAdapter extends RecyclerView.Adapter<HostViewHolder> {
        public final EditorScrapingSheet sheet = EditorScrapingSheet.this;
        public ArrayList<ScrapingHost> hosts;

        @NonNull
        @Override
        public HostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HostViewHolder(StringUtils.inflate(
                parent,
                R.layout.fragment_editor_scraping_host_item,
                parent,
                false
            ));
        }

        @Override
        public void onBindViewHolder(@NonNull HostViewHolder holder, int position) {
            final ScrapingHost host = hosts.get(position);
            holder.nameText.setText(host.getName());
            holder.descriptionText.setText(host.getUrlPattern());

            // getActivity() must return a MetadataEditActivity here, or this cast throws ClassCastException.
            MetadataEditActivity editor = (MetadataEditActivity) EditorScrapingSheet.this.getActivity();
            // Each row click is handled with the adapter, the editing activity and that row's
            // host.
            holder.root.setOnClickListener(new ClickHandler(this, editor, host, 2));
        }

        @Override
        public int getItemCount() {
            return hosts.size();
        }

        /**
         * Row ids are list positions.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        public HostAdapter(ArrayList<ScrapingHost> hosts) {
            this.hosts = hosts;
        }
    }
}
