/*
 * Shows the excluded comics stored in the library database in a dialog and lets each one be
 * removed. onViewCreated loads the list once into both the excludedComics field and the adapter.
 * Each row's remove button calls back into the adapter, which deletes that entry from the
 * database, from the field and from the adapter, then shows the no_comics placeholder once nothing
 * is left.
 */
package app.dialogs;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import app.base.BaseDialogFragment;

import app.database.LibraryDatabase;

import java.io.File;
import java.util.ArrayList;

/**
 * A dialog that lists the comics excluded from the library and lets each one be removed from that list
 */
public class BlacklistFragment extends BaseDialogFragment {

    /**
     * Kept so the adapter's click handler can reach the no_comics placeholder after the view is
     * created.
     */
    public View rootView;
    /**
     * Mirrors the adapter's items; its size decides when the placeholder is shown again.
     */
    public ArrayList<String> excludedComics;
    public BlacklistAdapter adapter;

    @Override
    public final boolean isFilePicker() {
        return true;
    }

    @Override
    public final void onInflateContent(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.fragment_manage_blacklist, container, true);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        // Clips both the root and the content view to their outline shapes.
        this.rootView.setClipToOutline(true);
        this.rootView.findViewById(R.id.dialog_content).setClipToOutline(true);

        ListView view2 = this.rootView.findViewById(R.id.blacklist);
        BlacklistAdapter adapter = new BlacklistAdapter(getContext());

        this.adapter = adapter;
        view2.setAdapter(adapter);
        view2.setOnItemClickListener(null);

        LibraryDatabase db = KuroReaderApp.getInstance().database;
        this.excludedComics = db.getExcludedComics();

        // no_comics is hidden only when at least one comic is excluded; otherwise it keeps the
        // visibility set by the layout.
        if (!this.excludedComics.isEmpty()) {
            this.adapter.addAll(this.excludedComics);
            this.rootView.findViewById(R.id.no_comics).setVisibility(View.GONE);
        }

        view2.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    public final class BlacklistAdapter extends ArrayAdapter<String> implements View.OnClickListener {

        // Handle the remove button click from the items
        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.btn_remove) {
                // The tag holds the row position set in getView. The item at that position must be
                // read before adapter.remove, because after removal the same position points at
                // the next item or at none. sqlEscapeString quotes the path, so a name such as
                // it's becomes 'it''s' in the selection.
                BlacklistFragment.this.excludedComics.remove(this.getItem((Integer) v.getTag()));
                LibraryDatabase db = KuroReaderApp.getInstance().database;
                String item = this.getItem((Integer) v.getTag());
                String selection = "name= " + DatabaseUtils.sqlEscapeString(item);
                db.comicWriter.delete("excluded_comics", selection, null);
                BlacklistFragment.this.adapter.remove((String) BlacklistFragment.this.adapter.getItem((Integer) v.getTag()));
                BlacklistFragment.this.adapter.notifyDataSetChanged();

                if (BlacklistFragment.this.excludedComics.size() == 0) {
                    BlacklistFragment.this.rootView.findViewById(R.id.no_comics).setVisibility(View.VISIBLE);
                }
            }

        }

        public BlacklistAdapter(Context context) {
            super(context, 0);
        }

        // Bind view data from this instance with the item at position
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate( this.getContext(), R.layout.fragment_manage_blacklist_item, null);
            }

            final String item = this.getItem(position);
            ImageView btnRemove = convertView.findViewById(R.id.btn_remove);

            // Recycled rows keep their old tag, so the listener and the position tag are reset on
            // every bind, not only when a row is first inflated.
            btnRemove.setOnClickListener(this);
            btnRemove.setTag(position);

            // For a path such as /sdcard/Comics/a.cbz, the name line shows a.cbz and the path line
            // shows /sdcard/Comics.
            if (item != null) {
                ((TextView) convertView.findViewById(R.id.comic_name)).setText(new File(item).getName());
                ((TextView) convertView.findViewById(R.id.full_path)).setText(new File(item).getParent());
            }

            return convertView;
        }
    }
}
