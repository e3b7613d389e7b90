/*
 * Background thread that keeps the reader's bottom-bar clock updated. While the host's
 * clockRunning flag is true, it posts a CountdownTask with the clock view and a time snapshot to
 * the UI thread about every 500 ms.
 */
package app.library.ui;

import reader.ReaderFragment;
import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.widget.TextView;

import tasks.CountdownTask;
import br.com.telbetix.leitor_manga.R;

import java.util.Calendar;

public final class ClockThread extends Thread {
   public static final int INITIAL_VALUE = 0;

   public final ReaderFragment host;

   public ClockThread(final ReaderFragment host) {
      this.host = host;
   }

   @Override
   @SuppressLint({"DefaultLocale"})
   public final void run() {
      TextView timeClockText = (TextView)this.host.bottomBar.findViewById(R.id.clock_text);

      while(this.host.clockRunning) {
         // The Calendar is taken before the sleep, so each update carries a time about 500 ms old.
         // Clearing clockRunning stops the loop after at most one more post.
         final Calendar clockCal = Calendar.getInstance();
         SystemClock.sleep(500L);
         this.host.activity.runOnUiThread(new CountdownTask(timeClockText, clockCal, 4));
      }

   }
}
