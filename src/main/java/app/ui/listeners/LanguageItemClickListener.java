/*
 * Saves the tapped language's code under "language" in the first-setup activity's settings, then
 * recreates that activity so it reloads in the chosen language.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import br.com.telbetix.leitor_manga.FirstSetupActivity;

import app.ui.list.LanguageAdapter;

public final class LanguageItemClickListener implements AdapterView.OnItemClickListener {
    public final FirstSetupActivity.WelcomePagerAdapter activity;
    public final LanguageAdapter language;

    public LanguageItemClickListener(FirstSetupActivity.WelcomePagerAdapter activity, LanguageAdapter language) {
        this.activity = activity;
        this.language = language;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        FirstSetupActivity.WelcomePagerAdapter that = activity;
        LanguageAdapter adapter = language;
        // position indexes the adapter's items list directly, so that list must be in the same
        // order as the rows shown.
        that.activity.settings2.putString("language", adapter.items.get(position).code);
        that.activity.recreate();
    }
}
