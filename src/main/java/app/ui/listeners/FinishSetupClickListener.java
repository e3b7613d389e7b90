/*
 * Click handler for the first-setup pager. Mode 0 marks setup as done, opens the main activity and
 * finishes the setup activity; any other mode moves the wizard to its next page.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;

/**
 * Either finalizes the setup flow or advances the wizard.
 */
public final class FinishSetupClickListener implements View.OnClickListener {
    public final int mode;
    public final FirstSetupActivity.WelcomePagerAdapter setup;

    public FinishSetupClickListener(FirstSetupActivity.WelcomePagerAdapter setup2, int i) {
        this.mode = i;
        this.setup = setup2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                FirstSetupActivity.WelcomePagerAdapter welcomePagerAdapter = this.setup;
                // Clearing first_time_app records that setup is complete, and finish() then
                // removes the wizard so that Back does not return to it.
                welcomePagerAdapter.activity.settings2.setBooleanPref("first_time_app", false);
                welcomePagerAdapter.activity.startActivity(new Intent(welcomePagerAdapter.activity, FlexMainActivity.class));
                welcomePagerAdapter.activity.finish();
                return;
            default:
                this.setup.activity.goToNextPage();
                return;
        }
    }
}
