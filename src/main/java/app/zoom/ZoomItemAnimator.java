/*
 * Turns a pinch gesture into a change of a grid's column count, with item movement tied to the
 * gesture. The first scale events of a gesture pick a direction state. The span count is then
 * raised or lowered by one, once per gesture and never above 6 or below 1. The new count is saved
 * as the preview grid size preference and the adapter is refreshed. Layout callbacks queue each
 * holder's old and new bounds instead of animating them. Later scale events place each queued view
 * between those bounds by the state's progress, and gesture end animates the rest of the way and
 * releases the holders.
 */
package app.zoom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Rect;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.views.zoom_recyclerview.ZoomRecyclerView;

import scale.ScaleController;
import scale.ScaleState;
import scale.ZoomInState;
import scale.ZoomOutState;

import java.util.ArrayList;

public final class ZoomItemAnimator extends RecyclerView.ItemAnimator implements ScaleGestureDetector.OnScaleGestureListener {
   /**
    * Built at gesture end; ZoomAnimatorListener clears it when the set finishes, and isRunning
    * checks it.
    */
   public AnimatorSet animatorSet;
   /**
    * Holds the gesture's current direction state. It is null between gestures and before a
    * direction is chosen.
    */
   public final ScaleController scaleController = new ScaleController(new ScaleController.ScaleListener() {});
   /**
    * The state as seen on the first update after it was chosen; non-null means the span change is
    * done and later updates only move views.
    */
   public ScaleState scaleState;
   /**
    * layoutManager and recyclerView must be set before a gesture reaches its first state update,
    * because applyScale dereferences both when changing the span.
    */
   public GridLayoutManager layoutManager;
   /**
    * True from a span change until gesture end or until the end-of-gesture set finishes; keeps
    * isRunning true meanwhile.
    */
   public boolean gridChanged;
   public ZoomRecyclerView recyclerView;
   /**
    * Holders reported by layout callbacks, each with pre- and post-layout bounds. Cleared at
    * gesture begin and at gesture end.
    */
   public ArrayList<ItemAnimInfo> pendingChanges = new ArrayList<>();

   @Override
   public final boolean animateDisappearance(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
      // Missing info becomes an empty rect at 0,0,0,0, so that view moves from or toward the
      // top-left corner with zero size.
      Rect startRect = preLayoutInfo == null ? new Rect() : new Rect(preLayoutInfo.left, preLayoutInfo.top, preLayoutInfo.right, preLayoutInfo.bottom);
      Rect endRect = postLayoutInfo == null ? new Rect() : new Rect(postLayoutInfo.left, postLayoutInfo.top, postLayoutInfo.right, postLayoutInfo.bottom);
      ItemAnimInfo info = new ItemAnimInfo(viewHolder, startRect, endRect);
      pendingChanges.add(info);
      // False asks for no runPendingAnimations pass, because the gesture drives the movement
      // instead.
      return false;
   }

   @Override
   public final boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
      Rect startRect = preLayoutInfo == null ? new Rect() : new Rect(preLayoutInfo.left, preLayoutInfo.top, preLayoutInfo.right, preLayoutInfo.bottom);
      Rect endRect = postLayoutInfo == null ? new Rect() : new Rect(postLayoutInfo.left, postLayoutInfo.top, postLayoutInfo.right, postLayoutInfo.bottom);
      ItemAnimInfo info = new ItemAnimInfo(newHolder, startRect, endRect);
      pendingChanges.add(info);
      return false;
   }

   public final void applyScale(float scale) {
      ScaleState state = this.scaleController.state;
      boolean shouldUpdate = state != null;
      if (shouldUpdate) {
         // The state takes the factor first and is then read back from the controller, so the code
         // below uses whatever the controller holds now.
         state.update(scale);
         state = this.scaleController.state;
         ZoomItemAnimator item = this;
         if (item.scaleState != null) {
            ArrayList<ItemAnimInfo> pendingChanges = item.pendingChanges;

            // Interpolate each item's bounds between its start and end rect by the gesture progress
            for (ItemAnimInfo change : pendingChanges) {
               View itemView = change.viewHolder.itemView;
               int top = change.startRect.top;
               float progress = item.scaleState.getProgress();
               int end = change.endRect.top;
               Rect startRect = change.startRect;
               // Each edge is start plus progress times its travel: a start top of 100, an end top
               // of 300 and progress 0.25 give 100 + 50 = 150.
               top += (int) (progress * (end - startRect.top));
               int left = startRect.left;
               float leftProgress = item.scaleState.getProgress();
               int leftEnd = change.endRect.left;
               Rect startRectX = change.startRect;
               left += (int) (leftProgress * (leftEnd - startRectX.left));
               int bottom = startRectX.bottom;
               float bottomProgress = item.scaleState.getProgress();
               int bottomEnd = change.endRect.bottom;
               Rect startRectY = change.startRect;
               bottom += (int) (bottomProgress * (bottomEnd - startRectY.bottom));
               float rightProgress = item.scaleState.getProgress();
               int rightEnd = change.endRect.right;
               Rect startRectZ = change.startRect;
               int widthDiff = (int) (rightProgress * (rightEnd - startRectZ.right));
               itemView.setTop(top);
               itemView.setLeft(left);
               itemView.setBottom(bottom);
               int right = startRectY.right + widthDiff;
               itemView.setRight(right);
            }
         } else {
            // First update of the gesture: the state is kept, and the span changes at most once,
            // since later calls take the branch above.
            item.scaleState = state;
            switch (state.getMode()) {
               // Mode 0 removes a column: span 4 becomes 3, while span 9 drops straight to 6.
               case 0:
                  int gridSize = item.layoutManager.getSpanCount();
                  if (gridSize > 1) {
                     int smallerSize = Math.min(gridSize - 1, 6);
                     if (smallerSize != gridSize) {
                        KuroReaderApp app = KuroReaderApp.getInstance();
                        // The new count is saved before the layout manager changes;
                        // notifyDataSetChanged then makes RecyclerView lay out again with it.
                        app.prefs.setIntPref("pages_preview_grid_size", smallerSize);
                        item.layoutManager.setSpanCount(smallerSize);
                        item.recyclerView.getAdapter().notifyDataSetChanged();
                        item.gridChanged = true;
                     }
                  } else {
                     // A single column leaves nothing to remove, so the state is dropped and the
                     // next scale event picks a direction again.
                     item.scaleController.state = null;
                  }
                  break;
               case 1:
                  int currentSize = item.layoutManager.getSpanCount();
                  int nextSize = currentSize + 1;
                  // Mode 1 adds a column up to 6: span 3 becomes 4, while span 6 stays 6 and
                  // nothing is saved or refreshed.
                  gridSize = Math.max(1, Math.min(nextSize, 6));
                  if (gridSize != currentSize) {
                     KuroReaderApp app = KuroReaderApp.getInstance();
                     app.prefs.setIntPref("pages_preview_grid_size", gridSize);
                     item.layoutManager.setSpanCount(gridSize);
                     item.recyclerView.getAdapter().notifyDataSetChanged();
                     item.gridChanged = true;
                  }
                  break;
               default:
                  break;
            }
         }
      } else {
         // No state yet: a factor below 1 picks ZoomOutState, a factor above 1 picks ZoomInState,
         // and exactly 1 leaves it null for the next event to decide.
         if (scale < 1.0F) {
            state = new ZoomOutState();
         } else if (scale > 1.0F) {
            state = new ZoomInState();
         }

         this.scaleController.state = state;
      }
   }

   @Override
   public final boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
      // Reusing the holder means a change passes the same holder as both old and new, so the one
      // holder that animateChange queues is the one on screen.
      return true;
   }

   @Override
   public final boolean animatePersistence(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
      Rect startRect = preLayoutInfo == null ? new Rect() : new Rect(preLayoutInfo.left, preLayoutInfo.top, preLayoutInfo.right, preLayoutInfo.bottom);
      Rect endRect = postLayoutInfo == null ? new Rect() : new Rect(postLayoutInfo.left, postLayoutInfo.top, postLayoutInfo.right, postLayoutInfo.bottom);
      ItemAnimInfo info = new ItemAnimInfo(viewHolder, startRect, endRect);
      pendingChanges.add(info);
      return false;
   }

   @Override
   public final boolean animateAppearance(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
      Rect startRect = preLayoutInfo == null ? new Rect() : new Rect(preLayoutInfo.left, preLayoutInfo.top, preLayoutInfo.right, preLayoutInfo.bottom);
      Rect endRect = postLayoutInfo == null ? new Rect() : new Rect(postLayoutInfo.left, postLayoutInfo.top, postLayoutInfo.right, postLayoutInfo.bottom);
      ItemAnimInfo info = new ItemAnimInfo(viewHolder, startRect, endRect);
      pendingChanges.add(info);
      return false;
   }

   @Override
   public final void endAnimation(RecyclerView.ViewHolder item) {
   }

   @Override
   public final void runPendingAnimations() {
   }

   @Override
   public final boolean isRunning() {
      boolean result;
      // Running while a span change is in effect or while the end-of-gesture set is still playing.
      if (!this.gridChanged) {
         AnimatorSet set = this.animatorSet;
         if (set == null || !set.isRunning()) {
            result = false;
            return result;
         }
      }

      result = true;
      return result;
   }

   @Override
   public final void endAnimations() {
   }

   @Override
   public final boolean onScale(ScaleGestureDetector detector) {
      // Passes the per-event factor. Returning true tells the detector the event was used, so the
      // next factor is measured from this event.
      float currentScale = detector.getScaleFactor();
      this.applyScale(currentScale);
      return true;
   }

   @Override
   public final boolean onScaleBegin(ScaleGestureDetector detector) {
      // Each gesture starts fresh, with no recorded bounds and no direction yet. Holders recorded
      // by layouts since the last gesture are reported finished, so RecyclerView releases them.
      for (ItemAnimInfo info : this.pendingChanges) dispatchAnimationFinished(info.viewHolder);
      this.pendingChanges.clear();
      this.scaleController.state = null;
      // The first factor may already pick a direction; if it is exactly 1, the first onScale picks
      // it.
      float scale = detector.getScaleFactor();
      this.applyScale(scale);
      return true;
   }

   @Override
   public final void onScaleEnd(ScaleGestureDetector detector) {
      this.gridChanged = false;
      // A snapshot of the queue is animated, which leaves the field free to be cleared for the
      // next gesture.
      ArrayList<ItemAnimInfo> pendingChanges = new ArrayList<>(this.pendingChanges);

      this.animatorSet = new AnimatorSet();
      ScaleState state = this.scaleState;
      long duration;
      if (state != null) {
         // The remaining time scales with the distance left: progress 0.4 gives 500 × 0.6 = 300
         // ms, and with no state the full 500 ms is used.
         duration = (long) (500.0F * (1.0F - state.getProgress()));
      } else {
         duration = 500L;
      }

      this.animatorSet.setDuration(duration);
      this.animatorSet.setInterpolator(new DecelerateInterpolator());
      this.animatorSet.addListener(new ZoomAnimatorListener(this));
      ArrayList<Animator> animations = new ArrayList<>();

      for (ItemAnimInfo change : pendingChanges) {
         Rect endRect = change.endRect;
         // With only end values given, each ObjectAnimator starts from the view's current edges,
         // so motion continues from where the gesture left it.
         Animator animator = ObjectAnimator.ofPropertyValuesHolder(change.viewHolder.itemView, PropertyValuesHolder.ofInt("top", endRect.top), PropertyValuesHolder.ofInt("left", endRect.left), PropertyValuesHolder.ofInt("bottom", endRect.bottom), PropertyValuesHolder.ofInt("right", endRect.right));
         // Each item reports its holder finished when its own animator ends.
         animator.addListener(new ItemAnimEndListener(this, change));
         animations.add(animator);
      }

      this.animatorSet.playTogether(animations);
      this.animatorSet.start();
      // Reset after starting, so the next gesture begins with no state and an empty queue; the
      // running listeners keep their own references to the item info.
      this.scaleState = null;
      this.pendingChanges.clear();
      this.scaleController.state = null;
   }
}
