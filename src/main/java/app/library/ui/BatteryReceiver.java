/*
 * Turns a battery-status broadcast into the reader's battery indicator. onReceive reads the level,
 * scale and plugged extras and works out a whole percentage. It then writes that percentage and a
 * charging or plain icon into two views found through the host fragment's activity.
 */
package app.library.ui;

import reader.ReaderFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;

import java.util.Locale;

public final class BatteryReceiver extends BroadcastReceiver {
   public final ReaderFragment host;

   public BatteryReceiver(final ReaderFragment host) {
      this.host = host;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      final int extraLevel = intent.getIntExtra("level", -1);
      int extraScale = intent.getIntExtra("scale", -1);
      int extraPlugged = intent.getIntExtra("plugged", -1);
      int batteryHealthVal = -1;
      // Both checks keep the division meaningful: level 45 on scale 50 gives 45 * 100 / 50 = 90.
      // If either extra is missing, the value stays -1 and the text shows "-1%".
      if (extraLevel >= 0 && extraScale > 0) {
         batteryHealthVal = extraLevel * 100 / extraScale;
      }

      final ImageView batteryIcon = (ImageView)this.host.activity.findViewById(R.id.battery_icon);
      final TextView batteryPercent = (TextView)this.host.activity.findViewById(R.id.battery_percent);
      if (batteryIcon != null) {
         batteryIcon.setImageResource(extraPlugged == 0 ? R.drawable.ic_battery_outline : R.drawable.ic_battery_charging_outline);
      }

      if (batteryPercent != null) {
         batteryPercent.setText(String.format(Locale.getDefault(), "%d%%", batteryHealthVal));
      }

   }
}
