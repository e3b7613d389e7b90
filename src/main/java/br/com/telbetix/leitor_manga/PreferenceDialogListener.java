package br.com.telbetix.leitor_manga;

import androidx.preference.SwitchPreferenceCompat;

import app.ui.AlertDialogFragment;

/**
 * Only confirming unchecks the preference. Cancel and dismiss leave the preference as it was.
 */
public final class PreferenceDialogListener
        implements
            AlertDialogFragment.DialogCallback
{

    @Override
    public final void onConfirm()
    {
        preference.setChecked(false);
    }

    @Override
    public final void onCancel()
    {
    }

    @Override
    public final void onDismiss()
    {
    }

    public final SwitchPreferenceCompat preference;

    public PreferenceDialogListener(SwitchPreferenceCompat switchpreferencecompat)
    {
        preference = switchpreferencecompat;
    }
}
