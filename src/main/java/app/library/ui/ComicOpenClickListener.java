/*
 * Handles clicks on the comic info screen by action code. Code 0 opens the comic in ViewerActivity
 * in library mode, passing the comic, its cover and a title as intent extras and handing the
 * fragment's comic list to the app singleton. Any other code shows a loading dialog driven by a
 * CoverDialogTask.
 */
package app.library.ui;

import android.content.Intent;
import android.view.View;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.utils.Utils;
import app.dialogs.LoadingDialog;
import app.metadata.ComicMetadata;
import app.reader.ReaderMode;

public final class ComicOpenClickListener implements View.OnClickListener {
    public final int action;
    public final ComicInfoFragment fragment;

    public ComicOpenClickListener(ComicInfoFragment comicInfoFragment, int i) {
        this.action = i;
        this.fragment = comicInfoFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ComicInfoFragment comicInfoFragment = this.fragment;
                int i = ComicInfoFragment.defaultIndex;
                Intent intent = new Intent(comicInfoFragment.getContext(), ViewerActivity.class);
                intent.putExtra("mode", ReaderMode.MODE_LIBRARY);
                intent.putExtra("comic_data", comicInfoFragment.comic);
                intent.putExtra("cover", comicInfoFragment.comic.cover);
                ComicMetadata comicMetadata = comicInfoFragment.comic.readState;
                // The metadata title is used only when read state exists, it has a title and the
                // use_metadata_title preference is on (off by default); otherwise the formatted
                // volume title is shown.
                intent.putExtra("title", (comicMetadata == null || comicMetadata.getTitle() == null || !KuroReaderApp.getInstance().prefs.getBooleanPref("use_metadata_title", false)) ? Utils.formatVolumeTitle(comicInfoFragment.comic) : comicInfoFragment.comic.readState.getTitle());
                // The comic list travels through the app singleton rather than the intent, and it
                // is set before the activity is started.
                KuroReaderApp.getInstance().setPendingItems(comicInfoFragment.comicList);
                View coverView = comicInfoFragment.rootView.findViewById(R.id.comic_cover);
                androidx.core.util.Pair<View, String> coverPair = new androidx.core.util.Pair<>(coverView, "cover_transit");
                // The cover view is shared with the new activity under the transition name
                // cover_transit, so it animates between the two screens.
                comicInfoFragment.startActivity(intent, androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(comicInfoFragment.activity, coverPair).toBundle());
                break;
            default:
                ComicInfoFragment comicInfoFragment2 = this.fragment;
                int i2 = ComicInfoFragment.defaultIndex;
                LoadingDialog loadingDialog = LoadingDialog.newInstance();
                LoadingDialog.LoadingCallback loadingTask = new CoverDialogTask(comicInfoFragment2);
                // The task receives its dialog before configure hands the task to that dialog.
                loadingTask.fragment = loadingDialog;
                loadingDialog.configure(R.string.loading_comic, loadingTask);
                loadingDialog.show(comicInfoFragment2.getChildFragmentManager(), "loading_fragment");
                break;
        }
    }
}
