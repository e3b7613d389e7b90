package br.com.telbetix.leitor_manga.comic.viewer;

import android.content.Context;

import androidx.preference.PreferenceManager;

import pagesource.ImageSource;

import java.io.InputStream;

import u3.g_2;

/**
 * Registers how comic pages are loaded for the image loader.
 */
public class GlideConfiguration implements p4.a_2 {
    @Override
    public final void a(Context context) {
        // Only opens the default preferences; no options are applied
        PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    @Override
    public final void b(g_2 loader) {
        // Every ImageSource model is read as an InputStream through ComicPageModelLoader.
        loader.h(ImageSource.class, InputStream.class, new ComicPageModelLoader.ComicPageLoaderFactory());
    }
}
