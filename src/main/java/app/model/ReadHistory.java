/*
 * Records page visits in a reader for undo and redo, with history holding visits in order and
 * current pointing at the latest one chosen. addVisit is synchronized, so concurrent calls are
 * applied one at a time.
 */
package app.model;

import java.util.ArrayList;

import app.library.ui.ReadHistoryListener;

public final class ReadHistory {
    public Visit current;
    public ArrayList<Visit> history = new ArrayList<>();
    public Listener listener;

    public interface Listener {
    }

    public static final class Visit {
        public int count = 0;
        public int page;
        public long time;

        public Visit(int i, long j) {
            this.page = i;
            this.time = j;
        }
    }

    public final synchronized void addVisit(Visit visit) {
        if (this.current != null) {
            int i = this.current.page;
            ArrayList<Visit> arrayList = this.history;
            // When current's page differs from the last entry's page, visits newer than current
            // are dropped before the new page is added; pages 1, 2, 3 with current at 2 and a
            // visit to 5 leave 1, 2, 5.
            if (i != arrayList.get(arrayList.size() - 1).page && this.current.page != visit.page) {
                ArrayList arrayList2 = new ArrayList();
                for (Visit visit2 : this.history) {
                    if (visit2.time > this.current.time) {
                        arrayList2.add(visit2);
                    }
                }
                this.history.removeAll(arrayList2);
            }
            // Revisiting the current page adds nothing and leaves the buttons unchanged.
            if (this.current.page != visit.page) {
                this.history.add(visit);
                if (this.listener != null) {
                    // Any Listener other than a ReadHistoryListener fails this cast.
                    ReadHistoryListener historyListener = (ReadHistoryListener) this.listener;
                    historyListener.parent.reader.undoButton.setEnabled(true);
                    historyListener.parent.reader.redoButton.setEnabled(false);
                }
                this.current = visit;
            }
        } else {
            // The first visit seeds both current and history without notifying the listener.
            this.current = visit;
            this.history.add(visit);
        }
    }
}
