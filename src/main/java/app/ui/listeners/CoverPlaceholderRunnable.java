/*
 * Resets the target holder's coverImage to the launcher drawable. target must be a
 * ComicOrCategoryViewHolder, or run throws ClassCastException, whatever kind holds.
 */
package app.ui.listeners;

import app.adapter.ComicOrCategoryViewHolder;
import br.com.telbetix.leitor_manga.R;

/**
 * Posted when a cover load starts (it replaces R8's merged lambda class androidx.activity.j):
 * the reused holder shows the placeholder until the bitmap arrives.
 */
public final class CoverPlaceholderRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public CoverPlaceholderRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // kind 7 is the only one in use.
        ((ComicOrCategoryViewHolder) target).coverImage.setImageResource(R.drawable.ic_launcher_inside);
    }
}
