package br.com.telbetix.leitor_manga;

import androidx.biometric.BiometricPrompt;
import androidx.preference.SwitchPreferenceCompat;

/**
 * An error, which ends the prompt, flips the switch back (setChecked(!isChecked())). A failed
 * attempt leaves the prompt open for another, and success leaves the preference untouched.
 */
public final class PreferenceBiometricCallback extends BiometricPrompt.AuthenticationCallback
{

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString)
    {
        preference.setChecked(!preference.isChecked());
    }

    @Override
    public final void onAuthenticationFailed()
    {
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
    {
    }

    public final SwitchPreferenceCompat preference;

    public PreferenceBiometricCallback(SwitchPreferenceCompat switchpreferencecompat)
    {
        preference = switchpreferencecompat;
    }
}
