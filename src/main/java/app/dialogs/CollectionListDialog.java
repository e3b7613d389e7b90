/*
 * Lists every stored collection and checks each one that already contains a given comic, so the
 * user can see and change the comic's membership. newInstance packs the comic into the arguments
 * and onCreate reads it back. onViewCreated loads the collections from the app database, switches
 * between the title and an empty placeholder, and attaches CollectionAdapter. The adapter fetches
 * the comic's collection ids once, when it is built, and uses them to set each row's checked
 * state. Clicks and check changes go to listener objects that receive the holder, the adapter and
 * the row's collection.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CheckableItemViewHolder;
import app.base.BaseDialogFragment;
import collection.ComicCollection;
import app.model.ComicBook;
import app.util.StringUtils;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import java.util.ArrayList;

public class CollectionListDialog extends BaseDialogFragment {

    public RecyclerView collectionList;
    public ArrayList<ComicCollection> collections;

    public ComicBook comic;

    /**
     * Sets the dialog style and stores the comic as the "comic" argument, which onCreate reads
     * back.
     */
    public static CollectionListDialog newInstance(ComicBook comic) {
        CollectionListDialog dialog = new CollectionListDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);

        Bundle args = new Bundle();
        args.putParcelable("comic", comic);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * As in the edit dialog, the argument is read last, so it takes precedence when both sources
     * hold a comic.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.getParcelable("comic") != null) {
            comic = savedInstanceState.getParcelable("comic");
        }
        if (getArguments() != null && getArguments().getParcelable("comic") != null) {
            comic = getArguments().getParcelable("comic");
        }
    }

    @Override
    public final void onInflateContent(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.fragment_comic_collection, container, true);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View content = view.findViewById(R.id.dialog_content);
        content.setClipToOutline(true);

        // Without a comic there is nothing to mark membership against, so the dialog is dismissed and setup stops.
        if (comic == null) {
            dismiss();
            return;
        }

        TextView titleView = view.findViewById(R.id.title_tv);
        View placeholderView = view.findViewById(R.id.no_collections);
        collectionList = view.findViewById(R.id.collection_list);

        collections = KuroReaderApp.getInstance().database.getCollections();

        // With no collections the title is hidden and the placeholder shown; with one or more the
        // reverse holds.
        if (collections.size() == 0) {
            titleView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        }

        collectionList.setHasFixedSize(true);
        RecyclerView.Adapter<?> recyclerAdapter = new CollectionAdapter(collections, comic);
        recyclerAdapter.setHasStableIds(true);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(getContext());
        collectionList.setLayoutManager(recyclerLayoutManager);
        collectionList.setAdapter(recyclerAdapter);
    }

    @Override
    public final boolean isFilePicker() {
        return true;
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        if (comic != null) {
            outState.putParcelable("comicCollection", comic);
        }
        super.onSaveInstanceState(outState);
    }

    public static final class CollectionAdapter extends RecyclerView.Adapter<CheckableItemViewHolder> {
        public ArrayList<Integer> selectedIds;
        public ArrayList<ComicCollection> collections;
        public ComicBook comic;

        /**
         * selectedIds is filled only for a non-null comic; the dialog always passes one, because
         * it dismisses before building the adapter when the comic is null.
         */
        public CollectionAdapter(ArrayList<ComicCollection> collections, ComicBook comic) {
            this.collections = collections;
            this.comic = comic;
            if (this.comic != null) {
                selectedIds =
                        KuroReaderApp.getInstance().database
                                .getCollectionIdsForComic(this.comic.id);
            }
        }

        @NonNull
        @Override
        public CheckableItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {
            return new CheckableItemViewHolder(StringUtils.inflate(
                    parent,
                        R.layout.fragment_comic_collection_item,
                    parent,
                false
            ));
        }

        @Override
        public void onBindViewHolder(@NonNull CheckableItemViewHolder vh, final int pos) {
            ComicCollection collection = collections.get(pos);
            vh.root.setClipToOutline(true);
            vh.nameText.setText(collection.name);
            // A null or empty description hides that text view, so no blank line takes up space.
            if (collection.description == null || collection.description.length() == 0)
                vh.descriptionText.setVisibility(View.GONE);
            else {
                vh.descriptionText.setVisibility(View.VISIBLE);
                vh.descriptionText.setText(collection.description);
            }
            // Tags are set to an empty string rather than left alone, so a recycled holder does
            // not keep the tags of the row it showed before.
            if (collection.tags != null && collection.tags.length() != 0)
                vh.tagsText.setText(collection.tags);
            else
                vh.tagsText.setText("");

            // The check listener is removed before the checked state is restored, so the restore
            // cannot be reported through the listener left from this holder's earlier row; the new
            // listener is attached only afterwards.
            vh.root.setOnCheckItemChangeListener(null);
            vh.root.setChecked(selectedIds.contains(collection.id));
            // The icon follows the restored state: a filled check circle for a collection that
            // holds the comic, an empty circle otherwise.
            vh.checkbox.setImageResource(vh.root.isChecked() ? R.drawable.ic_check_circle : R.drawable.ic_checkbox_circle);

            vh.root.setOnClickListener(new ToggleClickListener(vh, 1));

            vh.root.setOnCheckItemChangeListener(new CollectionItemCheckListener(this, collection, vh, 1));

        }

        /**
         * A row's id is its position, so the third collection has id 2.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return collections.size();
        }

        @Override
        public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) { }
    }

}
