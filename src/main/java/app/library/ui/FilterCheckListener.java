/*
 * Keeps the author role filter list saved in preferences in step with a group of role chips. A
 * change on the chip matched against filterIds[7] rewrites the whole list, while a change on any
 * other chip adds or removes one role and then counts checked role chips to decide whether that
 * chip is rechecked and UNKNOWN included. Each path saves the list before asking the fragment to
 * reload authors, a step skipped while the fragment has no adapter.
 */
package app.library.ui;

import android.view.View;
import android.widget.CompoundButton;

import app.types.AuthorRole;
import br.com.telbetix.leitor_manga.R;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Arrays;

public final class FilterCheckListener
implements CompoundButton.OnCheckedChangeListener {
    public final LibraryFragment fragment;
    public final int[] filterIds;
    public final View root;

    public FilterCheckListener(LibraryFragment libraryFragment, int[] filterIds, View view) {
        this.fragment = libraryFragment;
        this.filterIds = filterIds;
        this.root = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        LibraryFragment fragment = this.fragment;
        int[] filterIds = this.filterIds;
        View root = this.root;
        AuthorRole editor = AuthorRole.EDITOR;
        AuthorRole coverArtist = AuthorRole.COVER_ARTIST;
        AuthorRole letterer = AuthorRole.LETTERER;
        AuthorRole colorist = AuthorRole.COLORIST;
        AuthorRole inker = AuthorRole.INKER;
        AuthorRole penciller = AuthorRole.PENCILLER;
        AuthorRole writer = AuthorRole.WRITER;
        AuthorRole unknown = AuthorRole.UNKNOWN;
        // Read once and edited in place, then written back through setAuthorFilters.
        ArrayList filters = fragment.app.prefs.getAuthorFilters();
        // the chip at index 7 is the "all" filter
        if (button.getId() == filterIds[7]) {
            if (button.isChecked()) {
                // Every pass resets the list to all eight roles, UNKNOWN included, and saves it,
                // then checks each chip whose id isn't R.id.filter_all.
                for (int i = 0; i < 8; i++) {
                    int chipId = filterIds[i];
                    AuthorRole[] roles = {writer, penciller, inker, colorist, letterer, coverArtist, editor, unknown};
                    filters.clear();
                    filters.addAll(Arrays.asList(roles));
                    fragment.app.prefs.setAuthorFilters(filters);
                    if (chipId != R.id.filter_all) {
                        ((Chip) root.findViewById(chipId)).setChecked(true);
                    }
                }
            } else {
                // Unchecking it keeps the seven named roles and drops only UNKNOWN.
                AuthorRole[] roles = {writer, penciller, inker, colorist, letterer, coverArtist, editor};
                filters.clear();
                filters.addAll(Arrays.asList(roles));
                fragment.app.prefs.setAuthorFilters(filters);
            }
            if (fragment.adapter == null) {
                return;
            }
        } else {
            Chip allChip = (Chip) root.findViewById(filterIds[7]);
            int checkedCount = 0;
            // A single role change always unchecks that chip and removes UNKNOWN; both are
            // restored below only when the checked role count ends at 0 or 7.
            allChip.setChecked(false);
            filters.remove(unknown);
            // AuthorRole.fromId maps the changed chip's id to its role.
            AuthorRole role = AuthorRole.fromId(button.getId());
            if (isChecked) {
                filters.add(role);
            } else {
                filters.remove(role);
            }
            // Counts checked chips among the eight ids, skipping R.id.filter_all and reading
            // through fragment.rootView. E.g. unchecking the last checked role gives 0 and
            // checking the seventh gives 7; both recheck the chip and add UNKNOWN back.
            for (int i = 0; i < 8; i++) {
                int chipId = filterIds[i];
                if (chipId != R.id.filter_all && ((Chip) fragment.rootView.findViewById(chipId)).isChecked()) {
                    checkedCount++;
                }
            }
            if (checkedCount == 0) {
                ((Chip) fragment.rootView.findViewById(filterIds[7])).setChecked(true);
                filters.add(unknown);
            }
            if (checkedCount == 7) {
                filters.add(unknown);
                ((Chip) fragment.rootView.findViewById(filterIds[7])).setChecked(true);
            }
            fragment.app.prefs.setAuthorFilters(filters);
            if (fragment.adapter == null) {
                return;
            }
        }
        fragment.loadAuthors();
    }
}
