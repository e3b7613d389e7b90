/*
 * Bottom sheet that asks to confirm adding the given comics to the favorites or removing them. The
 * removing flag picks the title and the accept button's text. The comics, activity and removing
 * fields are read by DeleteComicsTask while it does the work.
 */
package app.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.telbetix.leitor_manga.R;

import app.model.ComicBook;

import app.ui.RoundedBottomSheetDialog;

import app.ui.listeners.ButtonActionListener;
import app.ui.listeners.ButtonClickListener;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

/**
 * Asks for confirmation before adding the selected comics to the favorites or removing them.
 */
public class FavoriteDialog extends RoundedBottomSheetDialog {

    public final ArrayList<ComicBook> comics;
    public FragmentActivity activity;
    public boolean removing;

    public FavoriteDialog(FragmentActivity activity, ArrayList<ComicBook> comics, boolean removing) {
        super(activity);
        this.activity = activity;

        this.comics  = comics;
        this.removing = removing;

        // The dialog layout is inflated into the sheet's content container and attached at once,
        // so the findViewById calls below can find its views.
        getLayoutInflater().inflate(R.layout.dialog_delete_comics_selection,
                (ViewGroup) findViewById(R.id.content), true);

        MaterialButton btnAccept = findViewById(R.id.btn_accept);
        if (removing) {
            ((TextView) findViewById(R.id.title_tv)).setText(R.string.favorite_selected_remove_desc);
            btnAccept.setText(R.string.misc_remove);
        } else {
            ((TextView) findViewById(R.id.title_tv)).setText(R.string.favorite_selected_add_desc);
            btnAccept.setText(R.string.dialog_add);
            // Only the add variant swaps the icon; the remove variant keeps the icon set in the
            // layout.
            btnAccept.setIconResource(R.drawable.ic_done);
        }

        // The shared layout's prevent_indexation view is always hidden in this dialog.
        findViewById(R.id.prevent_indexation).setVisibility(View.GONE);
        findViewById(R.id.btn_cancel).setOnClickListener(new ButtonClickListener(this, 9));
        findViewById(R.id.btn_accept).setOnClickListener(new ButtonActionListener(this, 9));
    }

    public void onComplete() {
        throw null;
    }
}
