/*
 * A focusable popup whose whole content is one TextView; tapping it runs ButtonClickListener with
 * kind 5.
 */
package app.cloud;

import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ui.listeners.ButtonClickListener;

import br.com.telbetix.leitor_manga.R;

/**
 * The Google Drive options popup. Its account entry opens DriveAccountFragment (ButtonClickListener
 * case 5). Nothing in this build creates it: btn_gdrive_sync shows the Pro dialog.
 */
public final class DriveOptionsPopup extends PopupWindow {
    public final FragmentActivity activity;

    public DriveOptionsPopup(FragmentActivity activity) {
        super(new TextView(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        // getContentView returns the TextView handed to super, so the cast always holds.
        TextView account = (TextView) getContentView();
        account.setText(R.string.gd_account);
        // Passes the popup, not the activity, as the target; its public activity field is how
        // callers such as DriveLoginCallback reach the context.
        account.setOnClickListener(new ButtonClickListener(this, 5));
    }
}
