/*
 * Creating one immediately starts a background thread that runs DominantColorTask over the bitmap.
 */
package app.util;

import android.graphics.Bitmap;

import app.ui.listeners.DominantColorTask;

public class BitmapWorker {

	   public BitmapWorker(Bitmap img)
	    {
	    	Thread t = new Thread(new DominantColorTask(this, img, 5));
	    	t.start();
	    }
}
