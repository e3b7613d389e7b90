/*
 * Touch-zone handler for one page view in the reader, turning edge touches and zone taps into
 * calls on the ReaderFragment reached through the page adapter. Edge touches toggle the bars or
 * step one page, and isLtrComic mirrors the direction. Zone taps jump to the next or previous
 * comic or chapter, depending on which touch actions are configured. Page steps stay between 1 and
 * the adapter's item count. In double-page mode, chapter jumps map the marker index through the
 * page model first.
 */
package app.library.ui;

import reader.ReaderFragment;
import android.view.HapticFeedbackConstants;

import app.adapter.ReaderPageViewHolder;
import app.model.ChapterList;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

public final class ReaderZoneListener implements PinchImageView.ZoneListener {
    public final ReaderFragment.PageAdapter readerCallbacks;
    public final ReaderPageViewHolder pageHolder;

    public ReaderZoneListener(ReaderFragment.PageAdapter callbacks, ReaderPageViewHolder holder) {
        readerCallbacks = callbacks;
        pageHolder = holder;
    }

    @Override
    public final int getReadingMode() {
        // Returns the fragment's viewMode, the same value for which onEdgeTouch treats mode 4
        // differently.
        return readerCallbacks.fragment.viewMode;
    }

    @Override
    public final void onEdgeTouch(int zone) {
        // In view mode 4, zones 9, 1 and 5 only toggle the bars, and no edge touch turns a page.
        if (readerCallbacks.fragment.viewMode == 4) {
            if (zone == 9 || zone == 1 || zone == 5) {
                setBarsVisible(!readerCallbacks.fragment.fullscreen);
            }

            return;
        }

        if (zone == 9) {
            setBarsVisible(!readerCallbacks.fragment.fullscreen);
        }

        if (zone == 1 && readerCallbacks.fragment.settings.isTouchAction("touch")) {
            // Zone 1 goes back a page unless isLtrComic, in which case it goes forward; zone 5
            // below is the mirror image.
            if (!readerCallbacks.fragment.settings.isLtrComic()) {
                // The guard keeps the page at 1 or above: on page 1 the touch is ignored, and on
                // page 3 it calls goToPage(2).
                if (readerCallbacks.fragment.getCurrentPage() > 1) {
                    readerCallbacks.fragment.goToPage(readerCallbacks.fragment.getCurrentPage() - 1);
                }
            } else {
                // The upper bound is the adapter's item count, so on page 20 of 20 the touch is
                // ignored, while on page 19 it goes to 20.
                if (readerCallbacks.fragment.getCurrentPage() < readerCallbacks.fragment.pageAdapter.getItemCount()) {
                    readerCallbacks.fragment.goToPage(readerCallbacks.fragment.getCurrentPage() + 1);
                }
            }
        }

        if (zone == 5 && readerCallbacks.fragment.settings.isTouchAction("touch")) {
            if (!readerCallbacks.fragment.settings.isLtrComic()) {
                if (readerCallbacks.fragment.getCurrentPage() < readerCallbacks.fragment.pageAdapter.getItemCount()) {
                    readerCallbacks.fragment.goToPage(readerCallbacks.fragment.getCurrentPage() + 1);
                }
            } else {
                if (readerCallbacks.fragment.getCurrentPage() > 1) {
                    readerCallbacks.fragment.goToPage(readerCallbacks.fragment.getCurrentPage() - 1);
                }
            }
        }
    }

    @Override
    public final void onZoneTap(int zone) {
        // 0 is not a valid zone
        if (zone == 0) {
            // Other unmatched zones return quietly below, but zone 0 throws here.
            throw new NullPointerException();
        }
        // Zones shift to zero-based indices. Zone 2 is index 1, zones 3 and 4 are 2 and 3, zone 6
        // is 5, and zones 7 and 8 are 6 and 7. Every other zone returns without action.
        final int zoneIndex = zone - 1;
        // Only zone 2 checks long_comic here; zones 3 and 4 go straight to the chapter jump at the
        // end.
        if (zoneIndex != 1) {
            if (zoneIndex != 2 && zoneIndex != 3) {
                // Only zone 6 checks long_comic; zones 7 and 8 fall straight into the chapter jump
                // below.
                if (zoneIndex != 5) {
                    if (zoneIndex != 6 && zoneIndex != 7) {
                        return;
                    }
                } else if (readerCallbacks.fragment.settings.isTouchAction("long_comic")) {
                    // The direction mirrors zone 2: with isLtrComic this zone opens the previous
                    // comic, otherwise the next one, and it gives no haptic feedback.
                    if (readerCallbacks.fragment.settings.isLtrComic()) {
                        readerCallbacks.fragment.openPrevComic();
                        return;
                    }
                    readerCallbacks.fragment.openNextComic();
                    return;
                }

                if (readerCallbacks.fragment.settings.isTouchAction("long_chapter")) {
                    // Without a chapter list there are no markers to jump to, so the tap is
                    // ignored.
                    if (readerCallbacks.fragment.chapterList == null) {
                        return;
                    }

                    int target = -1;
                    if (readerCallbacks.fragment.settings.isLtrComic()) {
                        ChapterList.Marker last = readerCallbacks.fragment.chapterList.findPrevious(readerCallbacks.fragment.currentPage);
                        if (last == null) {
                            return;
                        }
                        // In double-page mode the marker's index goes through
                        // pageModel.findSpreadIndex instead of being used directly.
                        if (!readerCallbacks.fragment.doublePage) {
                            target = last.index;
                        } else {
                            target = readerCallbacks.fragment.pageModel.findSpreadIndex(last.index);
                        }
                    } else {
                        ChapterList.Marker last = readerCallbacks.fragment.chapterList.findNextAfter(readerCallbacks.fragment.currentPage);
                        if (last == null) {
                            return;
                        }
                        if (!readerCallbacks.fragment.doublePage) {
                            target = last.index;
                        } else {
                            target = readerCallbacks.fragment.pageModel.findSpreadIndex(last.index);
                        }
                    }

                    // updatePage gets a value one above the marker index.
                    readerCallbacks.fragment.updatePage(target + 1, false, false);
                }
                return;
            }
        } else if (readerCallbacks.fragment.settings.isTouchAction("long_comic")) {
            if (readerCallbacks.fragment.settings.isLtrComic()) {
                readerCallbacks.fragment.openNextComic();
            } else {
                readerCallbacks.fragment.openPrevComic();
            }

            // Haptic feedback here applies only to the comic jump from zone 2.
            pageHolder.pageImage.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return;
        }

        if (readerCallbacks.fragment.settings.isTouchAction("long_chapter")) {
            // This branch uses findNextAfter with isLtrComic and findPrevious otherwise, the
            // reverse of the branch for zones 6 to 8.
            if (readerCallbacks.fragment.chapterList != null) {
                int target = -1;
                if (readerCallbacks.fragment.settings.isLtrComic()) {
                    ChapterList.Marker next = readerCallbacks.fragment.chapterList.findNextAfter(readerCallbacks.fragment.currentPage);
                    if (next == null) {
                        return;
                    }
                    if (!readerCallbacks.fragment.doublePage) {
                        target = next.index;
                    } else {
                        target = readerCallbacks.fragment.pageModel.findSpreadIndex(next.index);
                    }
                } else {
                    ChapterList.Marker next = readerCallbacks.fragment.chapterList.findPrevious(readerCallbacks.fragment.currentPage);
                    if (next == null) {
                        return;
                    }
                    if (!readerCallbacks.fragment.doublePage) {
                        target = next.index;
                    } else {
                        target = readerCallbacks.fragment.pageModel.findSpreadIndex(next.index);
                    }
                }

                // Same shift as the branch above: a marker at index 14 becomes updatePage(15,
                // false, false).
                readerCallbacks.fragment.updatePage(target + 1, false, false);
            }
        }
    }

    /**
     * Forwards the flag unchanged to setFullscreen; onEdgeTouch passes the negated fullscreen
     * flag, so each call flips the current state.
     */
    public final void setBarsVisible(boolean visible) {
        readerCallbacks.fragment.setFullscreen(visible);
    }
}
