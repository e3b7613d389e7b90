/*
 * Click handler for the setup wizard's action buttons. Mode 0 opens the folder manager dialog over
 * the setup activity. Any other mode ends setup by clearing the first_time_app flag, starting the
 * main activity and finishing the wizard, the same steps as FinishSetupClickListener mode 0.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import app.dialogs.FolderManagerDialog;

import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;

import java.util.Objects;

/**
 * Hands off to folder manager or finalizes the setup wizard depending on the action button selected.
 */
public final class SetupDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final FirstSetupActivity.WelcomePagerAdapter setup;

    public SetupDialogClickListener(FirstSetupActivity.WelcomePagerAdapter setup2, int i) {
        this.mode = i;
        this.setup = setup2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // This fails fast with a NullPointerException when no adapter was given, before
                // the dialog is built.
                Objects.requireNonNull(this.setup);
                FolderManagerDialog.newInstance().show(this.setup.activity.getSupportFragmentManager(), null);
                return;
            default:
                FirstSetupActivity.WelcomePagerAdapter welcomePagerAdapter = this.setup;
                welcomePagerAdapter.activity.settings2.setBooleanPref("first_time_app", false);
                welcomePagerAdapter.activity.startActivity(new Intent(welcomePagerAdapter.activity, FlexMainActivity.class));
                welcomePagerAdapter.activity.finish();
                return;
        }
    }
}
