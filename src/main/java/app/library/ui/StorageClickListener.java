/*
 * Handles clicks in the file browser's storage panel. Kind 0 reloads the current folder. Any other
 * kind closes the slide view, maps the clicked id to a location and hands that location to the
 * file manager as the new selection with the multi-instance driver. Downloads and Comics are
 * folders under the primary external storage, the internal, external and removable buttons take
 * fixed entries of the storage volume list, and Home opens the null folder instead of selecting a
 * path.
 */
package app.library.ui;

import android.os.Environment;

import app.util.StoragePaths;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.views.ContentSlideView;

import java.io.File;

public final class StorageClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final FileListFragment owner;

    public StorageClickListener(FileListFragment f, int i) {
        this.kind = i;
        this.owner = f;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (this.kind) {
            case 0: {
                this.owner.reloadCurrentFolder();
                return;
            }
            default: {
                FileListFragment f = this.owner;
                ((ContentSlideView) f.requireActivity().findViewById(R.id.slide_view)).close();

                // The volumes are read before the id is checked, on every non-zero kind.
                java.util.List<app.util.StoragePaths.StorageVolumeInfo> volumes =
                        StoragePaths.getStorageVolumes(f.requireActivity());

                String targetPath;

                switch (v.getId()) {
                    case R.id.library_downloads:
                        targetPath = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                        break;
                    case R.id.library_comics:
                        targetPath = new File(Environment.getExternalStorageDirectory(), "Comics").getAbsolutePath();
                        break;
                    // Home navigates with a null target and returns before any FileItem is built.
                    case R.id.btn_home:
                        f.openFolder(null);
                        return;
                    case R.id.btn_internal:
                        // The volume list is read by position: index 0 for internal, 1 for
                        // external and 2 for removable.
                        targetPath = volumes.get(0).path;
                        break;
                    case R.id.btn_removable:
                        targetPath = volumes.get(2).path;
                        break;
                    case R.id.btn_external:
                        targetPath = volumes.get(1).path;
                        break;
                    default:
                        return;
                }

                FileItem selected = FileItem.fromPath(targetPath);
                f.fileManager.setSelection(selected, f.fileManager.getMultiInstanceDriver());
            }
        }
    }
}
