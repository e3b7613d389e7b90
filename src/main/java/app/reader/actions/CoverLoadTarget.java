/*
 * Glide target that puts a loaded bitmap into the activity's splash cover image view, reached
 * through the task's action and its reader. It does nothing when that view is missing.
 */
package app.reader.actions;

import android.graphics.Bitmap;
import android.widget.ImageView;

import br.com.telbetix.leitor_manga.R;

import reader.ReaderFragment;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public final class CoverLoadTarget
	extends SimpleTarget<Bitmap>
{
	public final CoverGenerateTask task;
	
	@Override
	public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition)
	{
		Bitmap bitmap = (Bitmap) resource;
		if(((ReaderFragment) task.action.fragment).activity.findViewById(R.id.splash_cover) != null)
		{
			// A recycled bitmap has freed its pixels, so it is skipped rather than drawn.
			if(!bitmap.isRecycled())
			{
				((ImageView) ((ReaderFragment) task.action.fragment).activity.findViewById(R.id.splash_cover)).setImageBitmap(bitmap);
			}
		}
	}
	
	public CoverLoadTarget(CoverGenerateTask task) {
		super();
		this.task = task;
	}
}
