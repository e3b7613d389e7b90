/*
 * Spinner listener for the library's reading filter. Position 0 resets selectionMode to 0 and puts
 * the spinner back on the saved filter. Any other position is stored as lib_reading_filter and
 * sets selectionMode to 2. It then reloads the filtered comics into the LibraryAdapter3 and shows
 * the empty-state view when the filter matches nothing but the library has items.
 */
package app.library.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.ui.list.LibraryAdapter3;
import app.util.AppPreferences;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

public final class ReadingFilterSelectedListener implements AdapterView.OnItemSelectedListener {
    public final LibraryFragment host;
    public final Spinner spinner;

    public ReadingFilterSelectedListener(LibraryFragment fragment, Spinner spinnerIn) {
        host = fragment;
        spinner = spinnerIn;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View listItem, int position, long id) {
        if (position == 0) {
            host.selectionMode = 0;
            spinner.setSelection(host.app.prefs.getLibReadingFilter());
            return;
        } 

        host.selectionMode = 2;
        final AppPreferences prefs = host.app.prefs;
        prefs.editor.putInt("lib_reading_filter", position);
        prefs.editor.apply();
        final LibraryAdapter3 libraryAdapter = (LibraryAdapter3) host.adapter;
        final int count = (libraryAdapter.comics = LibraryAdapter3.loadFilteredComics()).size();
        final KuroReaderApp app = KuroReaderApp.getInstance();
        app.ensureItemsLoaded();
        // ensureItemsLoaded runs before getItemsCopy so the check sees the loaded library. With 0
        // matches out of 50 comics the hint shows, but with 0 out of 0 it stays hidden.
        final boolean onDb = app.getItemsCopy().size() != 0;

        (host.rootView.findViewById(R.id.filter_status_none)).setVisibility(count == 0 && onDb ? View.VISIBLE : View.GONE);

        host.comicList.smoothScrollToPosition(0);
        host.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
