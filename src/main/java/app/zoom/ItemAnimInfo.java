/*
 * Holds one view holder with its bounds before and after a layout; the zoom animator interpolates
 * between these and animates toward the end bounds.
 */
package app.zoom;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemAnimInfo {
   public Rect endRect;
   public RecyclerView.ViewHolder viewHolder;
   public Rect startRect;

   public ItemAnimInfo(RecyclerView.ViewHolder viewHolder, Rect start, Rect end) {
      this.viewHolder = viewHolder;
      this.startRect = start;
      this.endRect = end;
   }
}
