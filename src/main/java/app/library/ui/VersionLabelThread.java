/*
 * Thread whose only job is to post one UI-thread task for the history screen. The task refills the
 * fragment's secondary menu pane with the history drawer layout and writes "Ver. " plus the
 * installed package's version name into it. It then reloads the history list.
 */
package app.library.ui;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;

public final class VersionLabelThread extends Thread {
   public final HistoryFragment history;

   public VersionLabelThread(final HistoryFragment history) {
      this.history = history;
   }

   @Override
   public final void run() {
      super.run();
      this.history.getActivity().runOnUiThread(new Runnable() {
         @Override
         public final void run() {
            HistoryFragment tFrag = history;
            ViewGroup historyMenuPane = tFrag.getSecondMenu();
            if (historyMenuPane != null) {
               // Clearing first keeps repeated runs from stacking copies of the drawer layout.
               historyMenuPane.removeAllViews();
               LayoutInflater.from(tFrag.getContext()).inflate(R.layout.drawer_history, historyMenuPane);

               try {
                  ((TextView)historyMenuPane.findViewById(R.id.app_version)).setText(String.format("Ver. %s", tFrag.activity.getPackageManager().getPackageInfo(tFrag.activity.getPackageName(), 0).versionName));
               } catch (PackageManager.NameNotFoundException e) {
                  // If the package lookup fails, the label keeps its layout text and the reload
                  // still runs.
                  e.printStackTrace();
               }
            }

            // This runs even when the menu pane is null, so reloading the list does not depend on
            // the drawer.
            history.reloadHistory();
         }
      });
   }
}
