/*
 * Shows a dialog built from the alert_be_a_pro layout, with its buy button wired to a
 * ButtonClickListener with code 10. newInstance applies the dialog theme before the fragment is
 * shown. The base class calls onInflateContent to fill the content container, and onViewCreated
 * then sets up the inflated views.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.telbetix.leitor_manga.R;

import com.google.android.material.button.MaterialButton;

import app.base.BaseDialogFragment;
import app.ui.listeners.ButtonClickListener;

public class BeAProDialog extends BaseDialogFragment {
    public static BeAProDialog newInstance() {
        BeAProDialog frag = new BeAProDialog();
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme changes the dialog's look.
        int style = 0, theme = R.style.CurrentTheme_DesignDialog;
        frag.setStyle(style, theme);
        return frag;
    }

    @Override
    public boolean isFilePicker() {
        return true;
    }

    @Override
    public void onInflateContent(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.alert_be_a_pro, container, true);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A non-null saved state means the fragment is being recreated, for example after
        // rotation, so the dialog closes itself instead of coming back.
        if (savedInstanceState != null) {
            dismiss();
        }
        // Clipping to the outline makes the content follow the rounded shape of its background.
        view.findViewById(R.id.dialog_content).setClipToOutline(true);
        setCancelable(true);

        ((MaterialButton) view.findViewById(R.id.btn_buy_pro)).setOnClickListener(new ButtonClickListener(this, 10));
    }
}
