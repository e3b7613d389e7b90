/*
 * Handles two buttons of the comic info screen by action code: 0 pops the activity's back stack,
 * and any other code shows the pro upgrade dialog under the tag dialog_pro.
 */
package app.library.ui;

import android.view.View;

import app.dialogs.BeAProDialog;

public final class ProDialogClickListener implements View.OnClickListener {
    public final int action;
    public final ComicInfoFragment fragment;

    public ProDialogClickListener(ComicInfoFragment comicInfoFragment, int i) {
        this.action = i;
        this.fragment = comicInfoFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.fragment.activity.getSupportFragmentManager().popBackStack();
                break;
            default:
                ComicInfoFragment comicInfoFragment = this.fragment;
                int i = ComicInfoFragment.defaultIndex;
                BeAProDialog.newInstance().show(comicInfoFragment.activity.getSupportFragmentManager(), "dialog_pro");
                break;
        }
    }
}
