/*
 * Glide SimpleTarget for any ImageView: it shows the launcher image when a load starts and the
 * bitmap when it is ready. RelatedComicsAdapter uses it for covers when the thumbnail cache is
 * off. It is not bound to the view it draws into.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import br.com.telbetix.leitor_manga.R;

public final class PlaceholderImageTarget extends SimpleTarget<Bitmap> {

    public final ImageView coverImageView;

    public PlaceholderImageTarget(ImageView imageView) {
        coverImageView = imageView;
    }

    @Override
    public final void onLoadStarted(Drawable drawable){
        coverImageView.setImageResource(R.drawable.ic_launcher_inside);
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transitionTarget){
        coverImageView.setImageBitmap(bitmap);
    }
}
