package br.com.telbetix.leitor_manga;

import androidx.biometric.BiometricPrompt;
import androidx.preference.SwitchPreferenceCompat;

/**
 * Callback for the app-auth switch. An error or a failed attempt sets the switch to the current
 * appAuthEnabled. Only success flips appAuthEnabled, and it sets the flipped value first.
 */
public final class SettingsBiometricCallback extends BiometricPrompt.AuthenticationCallback
{

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString)
    {
        preference.setChecked(settings.appAuthEnabled);
    }

    @Override
    public final void onAuthenticationFailed()
    {
        preference.setChecked(settings.appAuthEnabled);
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
    {
        preference.setChecked(!settings.appAuthEnabled);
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
