/*
 * Hosts one ReaderFragment inside a FrameLayout built in code, handing it the launching intent's
 * extras as arguments. A back press pops the fragment back stack when it has entries. Otherwise
 * each ReaderFragment leads to a local broadcast telling the library to update the recent book (in
 * library mode), onDestroy on the reader fragments, the splash view being shown and a finish with
 * transition.
 */
package br.com.telbetix.leitor_manga;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.BaseActivity;

import app.service.LibraryAction;
import app.reader.ReaderMode;

import reader.ReaderFragment;

import java.util.List;

public class BetaViewerActivity extends BaseActivity {

    @Override
    public final void onBackPressed() {
        // With a back stack entry, popBackStack() takes the press and the activity stays open. Otherwise the
        // attached fragments decide what happens.
        FragmentManager manager = getSupportFragmentManager();
        if(manager.getBackStackEntryCount() > 0)
            manager.popBackStack();
        else {
            List<Fragment> fragments = manager.getFragments();
            // With no fragments attached, recreate() rebuilds the activity, and the size check
            // further down then also runs the default back handling.
            if(fragments.size() == 0)
                recreate();
            else {
                // The whole block runs once for each ReaderFragment found, and the inner loop
                // destroys every reader each time.
                for (Fragment comicFragment : fragments) {
                    if (comicFragment instanceof ReaderFragment) {
                        ReaderFragment reader = (ReaderFragment) comicFragment;
                        // Tell the library to update the recent book before closing
                        try {
                            if (reader.readerMode == ReaderMode.MODE_LIBRARY) {
                                // A LocalBroadcastManager delivers only to receivers registered
                                // for this action string; the extras carry the library action and
                                // the reader's currentComic.
                                Intent addUpdateRecent = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
                                addUpdateRecent.putExtra("LibraryManagerService", LibraryAction.UPDATE_RECENT_BOOK);
                                addUpdateRecent.putExtra("book", reader.currentComic);
                                LocalBroadcastManager.getInstance(reader.getContext()).sendBroadcast(addUpdateRecent);
                            }
                        } catch (Exception ignore) { }
                        try {
                            // onDestroy() is called on every attached ReaderFragment, not just the current
                            // one.
                            for (Fragment fragment : fragments) {
                                if(fragment instanceof ReaderFragment)
                                    ((ReaderFragment)fragment).onDestroy();
                            }
                        } catch (Exception ignore) {
                        } finally {
                            // Inside finally, so the splash is shown and the activity finishes
                            // even if a fragment's onDestroy throws.
                            findViewById(R.id.comic_splash).setVisibility(View.VISIBLE);
                            finishAfterTransition();
                        }
                    }
                }
            }
            if(fragments.size() == 0)
                super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout fl = new FrameLayout(this);
        // The container gets the reader_activity id so the fragment transaction below can target
        // it.
        fl.setId(R.id.reader_activity);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(fl, fp);

        // After recreation the FragmentManager restores the existing fragment itself, so a new one
        // is added only on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            Fragment readerComic = new ReaderFragment();
            readerComic.setArguments(getIntent().getExtras());
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.reader_activity, readerComic, null);
            transaction.commit();
        }
    }
}
