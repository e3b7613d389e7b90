/*
 * Runnable that jumps the library fragment's comic list to a fixed adapter position through its
 * layout manager, without animation, when run.
 */
package app.library.ui;

public final class ScrollToPositionRunnable2 implements Runnable {
   public final LibraryFragment owner;
   public final int position;

   public ScrollToPositionRunnable2(final LibraryFragment owner, final int position) {
      this.owner = owner;
      this.position = position;
   }

   @Override
   public final void run() {
      this.owner.comicList.getLayoutManager().scrollToPosition(this.position);
   }
}
