/*
 * A Glide module that registers the comic page loader factory, so Glide reads any request whose
 * model is an ImageSource as an InputStream through ComicPageModelLoader. applyOptions leaves the
 * builder unchanged.
 */
package br.com.telbetix.leitor_manga.comic.viewer;

import android.content.Context;

import androidx.preference.PreferenceManager;

import pagesource.ImageSource;

import java.io.InputStream;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Only opens the default preferences; no options are applied
        PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    @Override
    public final void registerComponents(Context context, Glide loader) {
        // Without this registration Glide has no loader for ImageSource models.
        loader.register(ImageSource.class, InputStream.class, new ComicPageModelLoader.ComicPageLoaderFactory());
    }
}
