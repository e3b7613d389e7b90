/*
 * Runs one UI action chosen by the integer kind, casting the untyped target and value to the types
 * that kind expects. Kinds 0 and 1 show a save-error toast with the string value as detail and
 * hide finish_saving. Kind 2 sets the ViewerActivity splash sub-text, and kind 3 puts a bitmap
 * into a view target. Kind 4 shows and clears one TextView and gives another a downloading label.
 * Any other kind tallies the colors along a bitmap's four 10-pixel borders and posts the most
 * frequent one to a reader page holder.
 */
package app.ui.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import thumbnails.ViewTarget;
import app.library.ui.ImageLoadCallback;
import app.adapter.ReaderPageViewHolder;
import app.ui.AlertToast;
import app.util.BitmapWorker;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class DominantColorTask implements Runnable {
    /**
     * The kind selects the branch in run, and each branch casts target and value for that kind, so
     * a mismatched pair throws ClassCastException only when run executes.
     */
    public final int kind;
    public final Object target;
    public final Object value;

    public DominantColorTask(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                SaveProgressCallback saveProgressCallback3 = (SaveProgressCallback) this.target;
                String str = (String) this.value;
                AlertToast.showToastText(saveProgressCallback3.activity, R.drawable.ic_save_warning, saveProgressCallback3.activity.getString(R.string.edit_comic_save_error), str);
                saveProgressCallback3.activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
            case 1:
                SaveTaskCallback saveTaskCallback = (SaveTaskCallback) this.target;
                String str2 = (String) this.value;
                AlertToast.showToastText(saveTaskCallback.activity, R.drawable.ic_save_warning, saveTaskCallback.activity.getString(R.string.edit_comic_save_error), str2);
                saveTaskCallback.activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
            case 2:
                ViewerActivity splashTask = (ViewerActivity) this.target;
                splashTask.splashTaskTextSub.setText((String) this.value);
                return;
            case 3:
                ViewTarget coverImageTarget = (ViewTarget) this.target;
                ((ImageView) coverImageTarget.view).setImageBitmap((Bitmap) this.value);
                return;
            case 4:
                TextView textView = (TextView) this.target;
                TextView textView2 = (TextView) this.value;
                textView.setVisibility(View.VISIBLE);
                textView.setText("");
                textView2.setText(R.string.downloading_file);
                return;
            default:
                BitmapWorker worker = (BitmapWorker) this.target;
                Bitmap targetBitmap = (Bitmap) this.value;
                Objects.requireNonNull(worker);
                Objects.requireNonNull(targetBitmap);
                int dominantColor = 0;
                try {
                    int width = targetBitmap.getWidth();
                    int height = targetBitmap.getHeight();
                    // spacey holds 10 full rows of pixels, so a 200-pixel-wide bitmap gives 2000
                    // ints. A bitmap shorter or narrower than 10 pixels makes a getPixels call
                    // below throw; the catch swallows it, and dominantColor stays 0.
                    int spacey = width * 10;
                    int[] topLeftRGB = new int[spacey];
                    int[] bottomLeftRGB = new int[spacey];
                    // spacex holds 10 full columns, so a 300-pixel-tall bitmap gives 3000 ints.
                    int spacex = height * 10;
                    int[] topRightRGB = new int[spacex];
                    int[] bottomRightRGB = new int[spacex];
                    // For a recycled bitmap no pixels are read, but dominantColor 0 is still
                    // posted below.
                    if (!targetBitmap.isRecycled()) {
                        // Pixels are read from an RGB_565 copy, so shades that differ only in the
                        // bits this format drops produce the same int and are counted together.
                        Bitmap overlay = targetBitmap.copy(Bitmap.Config.RGB_565, false);
                        // Reads the top 10 rows, the bottom 10 rows, the left 10 columns and the
                        // right 10 columns. Corner pixels are counted twice. A 200x300 bitmap
                        // yields 2000 + 2000 + 3000 + 3000 = 10000 samples.
                        overlay.getPixels(topLeftRGB, 0, width, 0, 0, width, 10);
                        overlay.getPixels(bottomLeftRGB, 0, width, 0, height - 10, width, 10);
                        overlay.getPixels(topRightRGB, 0, 10, 0, 0, 10, height);
                        overlay.getPixels(bottomRightRGB, 0, 10, width - 10, 0, 10, height);
                        HashMap<Integer, Integer> colorMap = new HashMap<>();
                        // Each of the four loops adds one to the count for every sampled color,
                        // starting a color at 0 the first time it appears.
                        for (int i2 = 0; i2 < spacey; ++i2) {
                            int color = topLeftRGB[i2];
                            Integer colorCount = colorMap.get(color);
                            if (colorCount == null) {
                                colorCount = 0;
                            }
                            colorMap.put(color, colorCount + 1);
                        }
                        for (int i2 = 0; i2 < spacey; ++i2) {
                            int color = bottomLeftRGB[i2];
                            Integer colorCount = colorMap.get(color);
                            if (colorCount == null) {
                                colorCount = 0;
                            }
                            colorMap.put(color, colorCount + 1);
                        }
                        for (int i2 = 0; i2 < spacex; ++i2) {
                            int color = topRightRGB[i2];
                            Integer colorCount = colorMap.get(color);
                            if (colorCount == null) {
                                colorCount = 0;
                            }
                            colorMap.put(color, colorCount + 1);
                        }
                        for (int i2 = 0; i2 < spacex; ++i2) {
                            int color = bottomRightRGB[i2];
                            Integer colorCount = colorMap.get(color);
                            if (colorCount == null) {
                                colorCount = 0;
                            }
                            colorMap.put(color, colorCount + 1);
                        }
                        int maxCount = 0;
                        dominantColor = 0;
                        // Only a strictly greater count replaces the current pick, so a tie keeps
                        // whichever color HashMap iteration reaches first, and that order is
                        // unspecified.
                        for (Map.Entry<Integer, Integer> entry : colorMap.entrySet()) {
                            if (entry.getValue() > maxCount) {
                                maxCount = entry.getValue();
                                dominantColor = entry.getKey();
                            }
                        }
                        // Only the copy is recycled; the bitmap passed in is left for its owner.
                        overlay.recycle();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The worker must be an ImageLoadCallback.BitmapHolder, or the cast throws.
                ReaderPageViewHolder viewHolder = ((ImageLoadCallback.BitmapHolder) worker).holder;
                // View.post runs ActionRunnable kind 4 on the UI thread, which is where the
                // computed color is applied to the holder.
                viewHolder.root.post(new ActionRunnable(viewHolder, dominantColor, 4));
                return;
        }
    }
}
