/*
 * Stores the checked state of a compound button as the boolean preference "gd_app_start"; the one
 * shared, stateless INSTANCE can serve every button it is attached to.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class AppStartListener implements CompoundButton.OnCheckedChangeListener {
    public static final AppStartListener INSTANCE = new AppStartListener();

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        KuroReaderApp.getInstance().prefs.setBooleanPref("gd_app_start", isChecked);
    }
}
