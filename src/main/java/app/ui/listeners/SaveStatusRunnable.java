/*
 * Applies a save outcome to the owner's activity views, so it must run on the UI thread. Kind 0
 * shows an error toast with text as its detail and hides the saving screen. Any other kind swaps
 * the saving view for the saved screen, shows text as the saved path and sets the saved label.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import app.ui.AlertToast;
import br.com.telbetix.leitor_manga.R;

public final class SaveStatusRunnable implements Runnable {

    public final SaveProgressListener owner;
    public final String text;
    public final int kind;

    @Override
    public void run() {
        switch(kind) {
            case 0:
                // Warning toast
                AlertToast.showToastText(owner.activity, R.drawable.ic_save_warning,
                        owner.activity.getString(R.string.edit_comic_save_error),
                        text);
                // Hide the saving screen
                owner.activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                break;
            default:
                owner.activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.VISIBLE);
                owner.activity.findViewById(R.id.save_screen_saving).setVisibility(View.GONE);
                ((TextView)owner.activity.findViewById(R.id.save_task_saved_path)).setText(text);
                ((TextView)owner.activity.findViewById(R.id.save_screen_saving_text)).setText(R.string.edit_comic_save_saved);
        }
    }

    /**
     * Only id 0 selects the error branch. Any other value, including negative ones, takes the
     * saved branch.
     */
    public SaveStatusRunnable(SaveProgressListener fragment, String string, int id) {
        owner = fragment;
        text = string;
        kind = id;
    }

}
