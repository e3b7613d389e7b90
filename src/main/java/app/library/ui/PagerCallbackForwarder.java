/*
 * Registers the comic info fragment as the related comics click listener; no listener method is
 * overridden in this class.
 */
package app.library.ui;

import app.ui.list.RelatedComicsAdapter;

public final class PagerCallbackForwarder
implements RelatedComicsAdapter.ComicClickListener {
    public final ComicInfoFragment adapter;

    public PagerCallbackForwarder(ComicInfoFragment comicInfoFragment) {
        this.adapter = comicInfoFragment;
    }
}
