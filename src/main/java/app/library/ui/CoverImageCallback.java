package app.library.ui;

import br.com.telbetix.leitor_manga.R;

import java.util.Map;

public final class CoverImageCallback extends a0.x
{
    public final LibraryFragment fragment;

    /**
     * Always maps the resume button's cover image, replacing any entries already present.
     */
    @Override
    public final void a(final Map map)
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
