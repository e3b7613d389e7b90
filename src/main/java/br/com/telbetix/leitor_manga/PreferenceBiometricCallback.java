package br.com.telbetix.leitor_manga;

import androidx.biometric.BiometricPrompt;
import androidx.preference.SwitchPreferenceCompat;

/**
 * a() and b() both pass the negation of i2 to J. c() leaves the preference untouched.
 */
public final class PreferenceBiometricCallback extends BiometricPrompt.AuthenticationCallback
{

    @Override
    public final void a()
    {
        preference.J(!preference.i2);
    }

    @Override
    public final void b()
    {
        preference.J(!preference.i2);
    }

    @Override
    public final void c()
    {
    }

    public final SwitchPreferenceCompat preference;

    public PreferenceBiometricCallback(SwitchPreferenceCompat switchpreferencecompat)
    {
        preference = switchpreferencecompat;
    }
}
