/*
 * Runs one of two deferred UI steps chosen by kind, and reads its two ints differently in each.
 * Kind 0 treats target as a BitmapViewTarget, uses first and second as visibility values for the
 * file row's cover and icon, and stops the cover's progress. Any other kind treats target as a
 * RevealPopupWindow: first is the item count used to decide overscroll, second goes to
 * RevealAnimator.reveal, and the reveal is centered on the popup's content.
 */
package app.ui.list;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import thumbnails.ViewTarget;
import app.ui.popup.RevealAnimator;
import app.ui.popup.RevealPopupWindow;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;

public final class DeferredLayoutRunnable implements Runnable {
        public final int kind;
        public final Object target;
        public final int first;
        public final int second;

        public DeferredLayoutRunnable(Object target, int first, int second, int kind) {
            this.kind = kind;
            this.target = target;
            this.first = first;
            this.second = second;
        }

        @Override
        public void run() {
            switch (kind) {
                case 0:
                    ViewTarget coverTarget = (BitmapViewTarget) target;
                    coverTarget.view.findViewById(R.id.file_row_cover).setVisibility(first);
                    ((CoverImageView) coverTarget.view.findViewById(R.id.file_row_cover)).stopProgress();
                    coverTarget.view.findViewById(R.id.file_row_icon).setVisibility(second);
                    break;
                default:
                    RevealPopupWindow popup = (RevealPopupWindow) target;
                    int animationDuration = RevealPopupWindow.animationDuration;

                    LinearLayoutManager lm = (LinearLayoutManager) popup.getContentView().getLayoutManager();
                    // No overscroll when all items fit completely on screen
                    if (lm.findFirstCompletelyVisibleItemPosition() == 0) {
                        // All items fit when position 0 and the last item, at index first minus 1,
                        // are both fully visible; with 5 items those are positions 0 and 4.
                        int lastPosition = lm.findLastCompletelyVisibleItemPosition();

                        if (lastPosition == first - 1) {
                            popup.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                        }
                    }

                    final int width = popup.getContentView().getWidth();
                    final int height = popup.getContentView().getHeight();
                    // The rect collapses to a point at the content's center: 200 by 100 content
                    // gives (100, 50, 100, 50).
                    final Rect r = new Rect();
                    int centerX = width / 2;
                    int centerY = height / 2;
                    r.set(centerX, centerY, centerX, centerY);

                    RevealAnimator.reveal(
                            popup.getBackground(),
                            popup.getContentView(),
                            width,
                            height,
                            centerX,
                            centerY,
                            r,
                            popup.revealOffset,
                            popup.location[1] / 4,
                            second);
                    break;

            }
        }
    }
