/*
 * Handles a context menu item click by returning true, which marks it consumed without acting on
 * the item.
 */
package br.com.telbetix.leitor_manga.epub;

import android.view.MenuItem;

public final class ContextMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return true;
    }
}
