/*
 * Either shows the fragment's loading_view at once or fades it out over 140 ms and then hides it.
 */
package app.library.ui;

import android.view.View;

import br.com.telbetix.leitor_manga.R;

public final class LoadingViewUpdater implements Runnable {

    public final LibraryFragment2 fragment;
    public final boolean visible;

    public LoadingViewUpdater(LibraryFragment2 fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (fragment.getView() != null) {
            // No null check on the lookup, so the layout must contain loading_view whenever the
            // fragment has a view.
            View loading = fragment.getView().findViewById(R.id.loading_view);
            if (visible) {
                loading.setVisibility(View.VISIBLE);
                // Alpha is restored to 1 because an earlier fade-out leaves it at 0.
                loading.setAlpha(1f);
            } else {
                loading.animate().alpha(0f).setDuration(140)
                        .setListener(new HideOnEndListener(loading)).start();
            }
        }
    }
}
