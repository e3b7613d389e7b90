/*
 * Manages the library's source folders. The list shows saved FolderEntry items read from
 * FolderManager, and an add panel holding an AdvancedFilePickerBrowser opens and closes with
 * circular reveal animations. When the browser reports a pick, the folder is saved through a new
 * FolderManager unless FolderManager.isCovered rejects it; the adapter then gets the entry and a
 * dismissible snackbar confirms it. Back presses go through FolderPickerDialog, which lets the
 * browser step up before the panel closes. The dialog can't be cancelled while the panel is open,
 * and dismissCallback2 is told after every dismiss.
 */
package app.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.TipCardView;

import app.base.BaseDialogFragment;
import app.base.DismissibleTipSnackbar;
import app.base.SnackbarCloseListener;
import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.model.SourceType;
import app.ui.list.ActionClickListener2;
import app.ui.listeners.ButtonActionListener;
import app.ui.listeners.ButtonClickListener;
import app.ui.listeners.MultiClickListener;

import java.util.ArrayList;

public class FolderManagerDialog extends BaseDialogFragment {
    public View rootView;
    public FolderAdapter folderAdapter;
    /**
     * Holds only the entries loaded when the view was built. Folders added later go into the
     * adapter, not into this list.
     */
    public ArrayList<FolderEntry> folders = new ArrayList<>();

    /**
     * Optional. When set, it is called after the dialog has been dismissed.
     */
    public DismissCallback dismissCallback2;
    public View addFolderPanel;
    /**
     * Null when no child fragment has the folder_selector_fragment id. In that case picks are
     * never reported and back presses skip the browser.
     */
    public AdvancedFilePickerBrowser folderBrowser;

    public static FolderManagerDialog newInstance() {
        FolderManagerDialog frag = new FolderManagerDialog();
        // Style 2 is DialogFragment.STYLE_NO_FRAME.
        int style = 2, theme = R.style.CurrentTheme_DesignDialog;
        frag.setStyle(style, theme);
        return frag;
    }

    @Override
    public boolean isFilePicker() {
        return true;
    }

    @Override
    public void onInflateContent(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.fragment_manage_library_folders, container, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        rootView.setClipToOutline(true);
        view.findViewById(R.id.dialog_content).setClipToOutline(true);
        rootView.findViewById(R.id.add_button).setOnClickListener(new ButtonClickListener(this, 14));
        final var tip = (TipCardView) view.findViewById(R.id.nofolder_tip);
        tip.setOnActionButtonClickListener(new ButtonActionListener(this, 13));
        final ListView folderList = view.findViewById(R.id.saved_folder_list);

        this.addFolderPanel = rootView.findViewById(R.id.folder_add_fragment);
        addFolderPanel.setClipToOutline(true);

        view.findViewById(R.id.folder_selector_fragment).setClipToOutline(true);

        folderAdapter = new FolderAdapter(getContext());
        folderList.setAdapter(folderAdapter);
        // Rows respond only through their own icons. The list itself has no item click handling.
        folderList.setOnItemClickListener(null);

        // A new FolderManager is built and its entries are read. The null check covers a manager
        // with no list.
        ArrayList<FolderEntry> list = new FolderManager().entries;
        if (list != null && !list.isEmpty()) {
            folders.addAll(list);
            folderAdapter.addAll(folders);
            rootView.findViewById(R.id.nofolder_tip).setVisibility(View.GONE);  // There's a folder here.
        }

        // The browser is declared inside this dialog's layout, so it is found through the child
        // fragment manager rather than the activity's.
        folderBrowser = (AdvancedFilePickerBrowser) getChildFragmentManager().findFragmentById(R.id.folder_selector_fragment);
        if (folderBrowser != null) {
            folderBrowser.selectionListener = new AdvancedFilePickerBrowser.SelectionListener() {
                @Override
                public void onFileSelected(FileItem f) {
                    // The panel closes before any check, so a rejected folder closes it too, and
                    // no message is shown.
                    hideAddFolderPanel();
                    boolean success;
                    // When isCovered returns true for the picked folder, nothing is saved, success
                    // stays false, and no snackbar appears.
                    if (FolderManager.isCovered(FolderEntry.fromFileItem(f))) {
                        success = false;
                    } else {
                        // Persist the new folder before showing it in the list
                        FolderEntry entry = FolderEntry.fromFileItem(f);
                        // The entry is appended to a new FolderManager's entries and save is
                        // called, so it is stored before the on-screen list changes.
                        FolderManager manager = new FolderManager();
                        manager.entries.add(entry);
                        manager.save();
                        try {
                            folderAdapter.add(FolderEntry.fromFileItem(f));
                            folderAdapter.notifyDataSetChanged();
                            // After a successful add the count is at least one, so this always
                            // hides the tip here.
                            rootView.findViewById(R.id.nofolder_tip).setVisibility(folderAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        success = true;
                    }
                    if (success) {
                        var coordinator = (ViewGroup) rootView.findViewById(R.id.dialog_content);
                        // The picked folder's name fills the placeholder in the folder_add_confirm
                        // string.
                        final var message = String.format(getString(R.string.folder_add_confirm), f.name);
                        View snackbarView = LayoutInflater.from(coordinator.getContext()).inflate(R.layout.simple_snackbar_confirmation, null, false);
                        // The snackbar is anchored to dialog_content so it appears inside the
                        // dialog. Its action button closes it through SnackbarCloseListener.
                        var snackbar = new DismissibleTipSnackbar(coordinator, snackbarView);
                        snackbarView.findViewById(R.id.snackbar_action).setOnClickListener(new SnackbarCloseListener(snackbar));
                        if (snackbar.getView().findViewById(R.id.snackbar_text) instanceof TextView) {
                            if (message == null) {
                                snackbar.getView().findViewById(R.id.snackbar_text).setVisibility(View.GONE);
                            } else {
                                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setText(message);
                            }
                        }
                        snackbar.show();
                    }
                }

                @Override
                public void onCancelled() {
                    hideAddFolderPanel();
                }
            };
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A FolderPickerDialog is returned so back presses reach the add panel and browser before
        // the dialog closes.
        return new FolderPickerDialog(this, requireContext(), getTheme());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback runs after the base dismiss handling.
        if (this.dismissCallback2 != null) this.dismissCallback2.onDismiss();
    }

    /**
     * Shrinks the add panel with a circular reveal from full radius to zero around the dialog's
     * center. The panel becomes GONE only when the animation ends. Cancelling is allowed again as
     * soon as this is called.
     */
    public void hideAddFolderPanel() {
        setCancelable(true);

        // get the size of the dialog
        int cx = rootView.getWidth();
        int cy = rootView.getHeight();

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.sqrt(cx * cx + cy * cy);

        Animator anim = ViewAnimationUtils.createCircularReveal(addFolderPanel, rootView.getLeft() + rootView.getWidth() / 2, rootView.getTop() + rootView.getHeight() / 2, finalRadius, 0);
        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                addFolderPanel.setVisibility(View.GONE);
            }
        });

        // start the animation if the panel is attached
        if (addFolderPanel.getWindowToken() != null) anim.start();
    }

    /**
     * Grows the add panel in a circle from the center of the pressed button out to the dialog's
     * diagonal. Cancelling is turned off so the default back handling does nothing, and
     * FolderPickerDialog can step the browser up without closing the dialog.
     */
    public void showAddFolderPanel(View buttonView) {
        setCancelable(false);

        // get the size of the dialog
        int cx = rootView.getWidth();
        int cy = rootView.getHeight();

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.sqrt(cx * cx + cy * cy);

        Animator anim = ViewAnimationUtils.createCircularReveal(addFolderPanel, buttonView.getLeft() + buttonView.getWidth() / 2, buttonView.getTop() + buttonView.getHeight() / 2, 0, finalRadius);

        // make the view visible and start the animation
        addFolderPanel.setVisibility(View.VISIBLE);
        // The panel is made visible first. If it is not attached to a window, it simply appears
        // without the animation.
        if (addFolderPanel.getWindowToken() != null) anim.start();
    }

    /**
     * Set as dismissCallback2 to be told after the dialog closes.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * Renders each FolderEntry with a visibility icon, a source label, a remove button, the
     * folder's name and its full path. Rows are reused through convertView.
     */
    public final class FolderAdapter extends ArrayAdapter<FolderEntry> {
        public final FolderManagerDialog dialog = FolderManagerDialog.this;

        public FolderAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // ArrayAdapter's default view.
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(getContext(), R.layout.library_folder_preference_item, null);

            FolderEntry f = getItem(position);
            if (f != null) {
                final var vis = (ImageView) convertView.findViewById(R.id.folder_visibility);
                vis.setImageResource(f.visible ? R.drawable.ic_visibility : R.drawable.ic_visibility_off);
                TextView path = (TextView) convertView.findViewById(R.id.file_location);
                // Ordinal 0 shows the local-files label and ordinal 5 shows the same label with an
                // SAF suffix. Other ordinals leave the label as it was.
                int ordinal = SourceType.fromId(f.type).ordinal();

                switch (ordinal) {
                    case 0:
                        path.setText(R.string.my_files_local);
                        break;
                    case 5:
                        path.setText(getString(R.string.my_files_local).concat(" (SAF)"));
                        break;
                }

                // Listeners are created anew on every bind, so a reused row always acts on the
                // entry it currently shows. The visibility icon uses code 3, and the remove button
                // uses code 8 with this adapter.
                vis.setOnClickListener(new ActionClickListener2(vis, f, 3));
                final var remove = (ImageView) convertView.findViewById(R.id.btn_remove);
                remove.setOnClickListener(new MultiClickListener(this, f, 8));

                TextView name = convertView.findViewById(R.id.comic_name);
                // The name line shows the folder name taken from the path, and the line below
                // shows the full path.
                name.setText(Utils.getFolderName(f.path));

                TextView filePath = convertView.findViewById(R.id.full_path);
                filePath.setText(f.path);
            }
            return convertView;
        }
    }

}
