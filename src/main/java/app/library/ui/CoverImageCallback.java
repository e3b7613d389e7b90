/*
 * Shared-element callback that drops whatever names the transition proposes and maps cover_transit
 * to the library page's coverImageView, the cover that updateResumeButton loads into the resume
 * button.
 */
package app.library.ui;

import br.com.telbetix.leitor_manga.R;

import java.util.Map;

public final class CoverImageCallback extends androidx.core.app.SharedElementCallback
{
    public final LibraryFragment fragment;

    @Override
    public final void onMapSharedElements(final java.util.List<String> names, final Map<String, android.view.View> map)
    {
        map.clear();
        map.put("cover_transit", this.fragment.rootView.findViewById(R.id.coverImageView));
    }

    public CoverImageCallback(final LibraryFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
}
