/*
 * Builds the folder-mapping screen. onCreate inflates the layout and wires the folder selector's
 * click and path-change listeners. It then makes sure a default folder exists under the primary
 * storage volume's Pictures directory, and restyles the header of the embedded picker fragment for
 * choosing a folder. All setup happens in onCreate, and nothing is kept in fields.
 */
package br.com.telbetix.leitor_manga.activities;

import app.util.StringUtils;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import app.base.BaseActivity;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePicker;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorView;

import app.util.StoragePaths;

import app.ui.listeners.SwitchClickListener;

import java.io.File;
import java.util.Objects;

public class MapFolderActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_map_folder);

        final FolderSelectorView folderSelector = findViewById(R.id.folder_selector);
        Objects.requireNonNull(folderSelector);

        folderSelector.setOnClickListener(new SwitchClickListener(folderSelector, this, 9));

        // The path is joined from the primary volume path, the standard Pictures directory name
        // and a fixed subfolder.
        String initialPath = StringUtils.concat(StoragePaths.getPrimaryVolume(this).path, "/") + Environment.DIRECTORY_PICTURES + "/Kuro Reader";

        // Creates the folder and any missing parents only when it is absent; a thrown exception is
        // printed and setup goes on.
        if (!new File(initialPath).exists()){
            try {
                new File(initialPath).mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A stateless listener: having one is what makes the selector refresh its label.
        folderSelector.setOnPathChangeListener(file -> { });

        // The cast requires the fragment in the layout to be a LayoutFragment: a different type
        // throws ClassCastException, while a missing fragment yields null.
        final AdvancedFilePicker.LayoutFragment layoutFragment = (AdvancedFilePicker.LayoutFragment) getSupportFragmentManager().findFragmentById(R.id.folder_selector_fragment);

        AdvancedFilePicker filePicker = new AdvancedFilePicker(layoutFragment);

        FileItem.fromPath("/");

        AdvancedFilePicker.LayoutFragment pickerLayout = filePicker.fragment;

        // The header views are only touched when the picker actually holds a fragment.
        if (pickerLayout != null) {
            pickerLayout.iconView.setImageResource(R.drawable.ic_folder_outline);
            pickerLayout.titleView.setText(R.string.file_picker_action_select_folder);
            pickerLayout.subtitleView.setVisibility(View.GONE);
        }
    }
}
