/*
 * Lets Glide load comic pages. The factory builds a ComicPageModelLoader, and the loader hands
 * each ImageSource model to a new ImageSourceFetcher, which supplies the page as an InputStream.
 * GlideConfiguration registers the factory for the ImageSource to InputStream pair.
 */
package br.com.telbetix.leitor_manga.comic.viewer;

import android.content.Context;

import pagesource.ImageSource;
import pagesource.ImageSourceFetcher;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * Creates a fetcher for each comic page source.
 */
public final class ComicPageModelLoader implements ModelLoader<ImageSource, InputStream> {

    /**
     * The requested width and height are not passed on, so the fetcher receives only the source
     * itself.
     */
    @Override
    public final DataFetcher<InputStream> getResourceFetcher(ImageSource model, int width, int height) {
        ImageSource comicImageSource = (ImageSource)model;
        return new ImageSourceFetcher(comicImageSource);
    }

    public static final class ComicPageLoaderFactory implements ModelLoaderFactory<ImageSource, InputStream> {

        @Override
        public final void teardown() {

        }

        @Override
        public final ModelLoader<ImageSource, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            return new ComicPageModelLoader();
        }
    }
}
