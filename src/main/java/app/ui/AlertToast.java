/*
 * Builds and shows a long-duration toast with an icon, a title and an optional summary from the
 * alert_toast layout. Each constructor does the whole job, so creating an instance is what shows
 * the toast, and the object is not kept. The static helpers run the constructor directly on the
 * main thread, or post it to the main looper when called from any other thread.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telbetix.leitor_manga.R;

public final class AlertToast{
    /**
     * Resource-id variant: a titleRes of 0 keeps the layout's title text, and a summaryRes of 0
     * hides the summary view with GONE. The icon is set unconditionally.
     */
    public AlertToast(final Context context, final int iconRes,final int titleRes,final int summaryRes){
        LayoutInflater inflater= LayoutInflater.from(context);
        View toastLayout=inflater.inflate(R.layout.alert_toast,null);

        TextView titleView= (TextView) toastLayout.findViewById(R.id.title);
        TextView summaryView = (TextView) toastLayout.findViewById(R.id.subtitle);
        ImageView iconView = (ImageView) toastLayout.findViewById(R.id.icon);

        iconView.setImageResource(iconRes);

        if (titleRes != 0)
            titleView.setText(titleRes);

        if(summaryRes!=0)
            summaryView.setText(summaryRes);
        else
            summaryView.setVisibility(View.GONE);

        Toast toast=new Toast(context);
        toast.setView(toastLayout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * String variant with the same rules, using null instead of 0 as the unset value for title and
     * summary.
     */
    public AlertToast(final Context context, final int iconRes,final String title,final String summary){
        LayoutInflater inflater= LayoutInflater.from(context);
        View toastLayout=inflater.inflate(R.layout.alert_toast,null);

        TextView titleView= (TextView) toastLayout.findViewById(R.id.title);
        TextView summaryView = (TextView) toastLayout.findViewById(R.id.subtitle);
        ImageView iconView = (ImageView) toastLayout.findViewById(R.id.icon);

        iconView.setImageResource(iconRes);

        if (title != null)
            titleView.setText(title);

        if(summary!=null)
            summaryView.setText(summary);
        else
            summaryView.setVisibility(View.GONE);

        Toast toast=new Toast(context);
        toast.setView(toastLayout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToast(final Context context,final int iconRes,final int titleRes,final int summaryRes){
        // If the calling thread is the main thread
        if(Looper.getMainLooper()==Looper.myLooper())
            new AlertToast(context,iconRes,titleRes,summaryRes);
        else {
            // Posts to a Handler on the main looper, so layout inflation and Toast.show happen on
            // the UI thread. The final parameters are captured by the Runnable.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new AlertToast(context, iconRes, titleRes, summaryRes);
                }
            });
        }
    }

    public static void showToastText(final Context context,final int iconRes,final String title,final String summary){
        // If the calling thread is the main thread
        if(Looper.getMainLooper()==Looper.myLooper())
            new AlertToast(context,iconRes,title,summary);
        else {
            // Same main-looper hand-off as showToast, for the string variant.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new AlertToast(context, iconRes, title, summary);
                }
            });
        }
    }
}
