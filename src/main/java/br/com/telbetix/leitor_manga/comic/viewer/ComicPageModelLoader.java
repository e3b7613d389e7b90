package br.com.telbetix.leitor_manga.comic.viewer;

import android.content.Context;

import pagesource.ImageSource;
import pagesource.ImageSourceFetcher;

import e4.k_2;
import e4.l_2;

import java.io.InputStream;

import z3.b_2;

/**
 * Creates a fetcher for each comic page source.
 */
public final class ComicPageModelLoader implements k_2 {

    /**
     * Width and height are ignored; the fetcher gets only the page source.
     */
    @Override
    public final b_2 a(Object model, int width, int height) {
        // Only ImageSource models are registered for this loader, so the cast holds for them.
        ImageSource comicImageSource = (ImageSource)model;
        return new ImageSourceFetcher(comicImageSource);
    }

    public static final class ComicPageLoaderFactory implements l_2<ImageSource, InputStream> {

        @Override
        public final void a() {

        }

        @Override
        public final k_2<ImageSource, InputStream> b(Context context, e4.b_2 multiFactory) {
            // Returns a new loader on each call; the loader keeps no state.
            return new ComicPageModelLoader();
        }
    }
}
