/*
 * Click handler for the setup wizard's navigation buttons. Mode 0 advances to the next page and
 * any other mode returns to the previous one, both through the pager adapter's owning activity.
 */
package app.ui.listeners;

import android.view.View;

import br.com.telbetix.leitor_manga.FirstSetupActivity;

/**
 * Navigates the setup wizard to previous or next slides.
 */
public final class SetupClickListener implements View.OnClickListener {
    public final int mode;
    public final FirstSetupActivity.WelcomePagerAdapter setup;

    public SetupClickListener(FirstSetupActivity.WelcomePagerAdapter setup2, int i) {
        this.mode = i;
        this.setup = setup2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.setup.activity.goToNextPage();
                return;
            default:
                this.setup.activity.goToPreviousPage();
                return;
        }
    }
}
