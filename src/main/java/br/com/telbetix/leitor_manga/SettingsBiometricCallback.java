package br.com.telbetix.leitor_manga;

import androidx.biometric.BiometricPrompt;
import androidx.preference.SwitchPreferenceCompat;

/**
 * Callback for the app-auth switch. a() and b() pass the current appAuthEnabled to J. Only c()
 * flips appAuthEnabled, and it passes the flipped value to J first.
 */
public final class SettingsBiometricCallback extends BiometricPrompt.AuthenticationCallback
{

    @Override
    public final void a()
    {
        preference.J(settings.appAuthEnabled);
    }

    @Override
    public final void b()
    {
        preference.J(settings.appAuthEnabled);
    }

    @Override
    public final void c()
    {
        preference.J(!settings.appAuthEnabled);
        settings.appAuthEnabled = !settings.appAuthEnabled;
    }

    public final SettingsActivity.InterfaceSettingsFragment settings;
    public final SwitchPreferenceCompat preference;

    public SettingsBiometricCallback(SettingsActivity.InterfaceSettingsFragment settingsfragment, SwitchPreferenceCompat switchpreferencecompat)
    {
        settings = settingsfragment;
        preference = switchpreferencecompat;
    }
}
