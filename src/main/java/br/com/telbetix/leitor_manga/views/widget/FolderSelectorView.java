/*
 * Text view that shows a chosen folder and hands its clicks to a DispatchingClickListener. A
 * folder picked in FolderPickerDialogFragment comes back through the browser's selection callback
 * to an OnFolderSelectedListener, which sets selectedFolder, tells the OnPathChangeListener and
 * calls updateLabel. updateLabel writes the path as HTML, with a storage volume's name or a SAF
 * prefix in bold; setDefaultFolder uses it to show a starting folder.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import app.base.BaseDialogFragment;

import app.ui.listeners2.DispatchingClickListener;

import app.util.StoragePaths;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import app.base.BaseActivity;

import app.model.SourceType;

import java.util.List;

public class FolderSelectorView extends AppCompatTextView {

    public static final int DEFAULT_MODE = 0;
    public OnPathChangeListener pathChangeListener;
    public FileItem selectedFolder;

    public FolderSelectorView(Context context, AttributeSet attrs) {
        // The same style is applied both through the theme wrapper and as the default style
        // argument.
        super(new ContextThemeWrapper(context, R.style.InfoMessageBox), attrs, R.style.InfoMessageBox);

        setClipToOutline(true);
        // setForeground on a plain View needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TypedValue typedValue = new TypedValue();
            // References are not followed, so data holds the resource id of the drawable that is
            // loaded below.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, false);
            // Layout previews skip loading the foreground.
            if (!isInEditMode())
                setForeground(ResourcesCompat.getDrawable(context.getResources(), typedValue.data, context.getTheme()));
        }
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder_outline, 0, 0, 0);

        // The select-folder prompt stays until setDefaultFolder or a pick with a path listener set
        // replaces it.
        setText(R.string.file_picker_action_select_folder);
        setOnClickListener(new DispatchingClickListener(this, context, 9));
    }

    /**
     * Requires selectedFolder to be non-null.
     */
    public final void updateLabel() {
        String path;
        // Source type ordinal 5 gets a SAF prefix; other paths show their storage volume name in bold
        if (SourceType.fromId(selectedFolder.type).ordinal() != 5) {
            path = selectedFolder.path;
            List<StoragePaths.StorageVolumeInfo> volumes = StoragePaths.getStorageVolumes(getContext());
            for (StoragePaths.StorageVolumeInfo info : volumes) {
                // The first volume whose path prefixes the folder wins; e.g. a volume path
                // "/storage/x" described as "Card" turns "/storage/x/Manga" into
                // "<b>Card</b>/Manga".
                if (path.startsWith(info.path)) {
                    path = path.replace(info.path, new StringBuilder("<b>").append(info.description).append("</b>").toString());
                    break;
                }
            }
        } else {
            path = "<b>SAF: </b>".concat(selectedFolder.path);
        }
        if (path != null)
            this.setText(Html.fromHtml(path));
    }

    /**
     * Walks ContextThemeWrapper base contexts until it reaches a BaseActivity; any other context
     * type ends the walk with null.
     */
    public static BaseActivity unwrapActivity(Context ctx) {
        if (ctx == null) return null;
        if (ctx instanceof BaseActivity) return (BaseActivity) ctx;
        if (ctx instanceof ContextThemeWrapper) return unwrapActivity(((ContextThemeWrapper) ctx).getBaseContext());
        return null;
    }

    /**
     * Shows the folder without telling pathChangeListener.
     */
    public void setDefaultFolder(FileItem folder) {
        this.selectedFolder = folder;
        updateLabel();
    }

    public void setOnPathChangeListener(OnPathChangeListener listener) {
        this.pathChangeListener = listener;
    }

    /**
     * Non-cancelable dialog hosting the file browser fragment from the folder_selector_view
     * layout; a pick is forwarded to folderListener and closes the dialog, and a cancel just
     * closes it.
     */
    public static class FolderPickerDialogFragment extends BaseDialogFragment {

        public AdvancedFilePickerBrowser browser;

        public OnFolderSelectedListener folderListener;

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            return new Dialog(requireContext(), getTheme());
        }

        @Override
        public final boolean isFilePicker() {
            return true;
        }

        @Override
        public final void onInflateContent(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
            // attachToRoot is true, so the layout goes straight into parent.
            layoutInflater.inflate(R.layout.folder_selector_view, parent, true);
        }

        @Override
        public final void onViewCreated(@NonNull View view, Bundle savedState) {
            super.onViewCreated(view, savedState);
            setCancelable(false);
            view.setClipToOutline(true);
            view.findViewById(R.id.dialog_content).setClipToOutline(true);
            // The browser is a child fragment declared in that layout; if it is not found, no
            // selection callback is installed.
            browser = (AdvancedFilePickerBrowser) getChildFragmentManager().findFragmentById(R.id.folder_selector_fragment);
            if (browser != null) browser.selectionListener = new AdvancedFilePickerBrowser.SelectionListener() {
                @Override
                public final void onFileSelected(FileItem file) {
                    // folderListener may be null; the dialog is dismissed either way.
                    if (folderListener != null) folderListener.onFolderSelected(file);
                    dismiss();
                }

                @Override
                public final void onCancelled() {
                    dismiss();
                }
            };
        }

        public interface OnFolderSelectedListener {
            void onFolderSelected(FileItem file);
        }

    }

    public interface OnPathChangeListener {
        void onPathChanged(FileItem folder);
    }
}
