/*
 * Runnable whose behaviour depends on kind. Kinds 3 and 4 update a view and return at once. Kind 5
 * blocks its thread for the whole countdown and hands each label change to the button's UI queue.
 * Any other kind does nothing.
 */
package tasks;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import app.adapter.PageViewHolder;
import app.ui.AlertDialogFragment;

import br.com.telbetix.leitor_manga.R;

import java.util.Calendar;

/**
 * One Runnable for several timed or posted UI updates; kind picks the branch, and target and
 * value must have the types that branch casts to.
 * 3: a page thumbnail (PageViewHolder, Bitmap) is shown.
 * 4: the reader clock (TextView, Calendar) shows the time as HH:mm.
 * 5: the OK button (AlertDialogFragment, Button) of a dialog with a countdown: runs on its own
 *    thread, relabels the button each second and enables it when the time is up.
 */
public final class CountdownTask implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;

    public CountdownTask(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void run() {
        switch (kind) {
            case 3: {
                Bitmap bitmap = (Bitmap) value;
                // A recycled bitmap cannot be drawn, so it is skipped.
                if (bitmap != null && !bitmap.isRecycled()) {
                    ((PageViewHolder) target).coverImage.setImageBitmap(bitmap);
                }
                break;
            }
            case 4: {
                // HOUR_OF_DAY is the 24-hour field, padded to two digits, so five past nine in the
                // evening shows "21:05".
                Calendar cal = (Calendar) value;
                ((TextView) target).setText(String.format("%02d:%02d",
                        cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
                break;
            }
            case 5: {
                final AlertDialogFragment dialog = (AlertDialogFragment) target;
                final Button okButton = (Button) value;
                // Read once before the loop, so every posted label uses the same text.
                final String label = okButton.getContext().getString(R.string.dialog_ok);
                // Whole seconds, as the dialog shows them: 3500 ms counts 3, 2, 1.
                for (int seconds = dialog.countdownMillis / 1000; seconds > 0; seconds--) {
                    // A final copy for each second, so each posted runnable shows its own number
                    // instead of a later value of the loop variable.
                    final int shown = seconds;
                    // The button is changed only through post, because this thread is not the UI
                    // thread.
                    okButton.post(new Runnable() {
                        @Override
                        public void run() {
                            okButton.setText(String.format("%s (%d)", label, shown));
                        }
                    });
                    // Sleeps on the current thread, which is why this case must not run on the UI
                    // thread. A countdown under 1000 ms skips the loop and enables the button at
                    // once.
                    SystemClock.sleep(1000L);
                }
                // Posted after the last numbered label, so it runs after them in the queue and the
                // plain label is the one that remains.
                okButton.post(new Runnable() {
                    @Override
                    public void run() {
                        okButton.setText(label);
                        okButton.setEnabled(true);
                    }
                });
                break;
            }
        }
    }
}
