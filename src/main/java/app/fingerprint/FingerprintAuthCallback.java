/*
 * Turns platform FingerprintManager callbacks into calls on the wrapped callback. Every handler
 * casts that callback to a_2, so any other AuthCallback subclass fails with ClassCastException.
 * Errors, failures and successes are forwarded through its a.c, while help text takes a separate
 * path through a q_2.b_2 listener.
 */
package app.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.a_2;
import androidx.biometric.q_2;
import androidx.lifecycle.o_2;

public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
    public final FingerprintHelper.AuthCallback wrapper;

    public FingerprintAuthCallback(FingerprintHelper.AuthCallback wrapper) {
        this.wrapper = wrapper;
    }
    @Override
    public final void onAuthenticationHelp(final int helpCode, final CharSequence charSequence) {
        final q_2.b_2 listener = (q_2.b_2) ((a_2) wrapper).a.c;
        // When the reference yields null, the help text is discarded and no error is raised.
        if (listener.a.get() != null) {
            final q_2 viewModel = listener.a.get();
            // Help message holder is created on first use
            if (viewModel.t == null) {
                viewModel.t = new o_2<>();
            }
            q_2.p(viewModel.t, charSequence);
        }
    }
    @Override
    public final void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult authenticationResult) {
        // The platform crypto object becomes a CryptoWrapper and is then rebuilt as a
        // BiometricPrompt.CryptoObject. If there is no crypto object, or none of its three parts
        // is set, the result carries null.
        final FingerprintHelper.CryptoWrapper cryptoWrapper = FingerprintHelper.FingerprintCompat.toCryptoWrapper(
                FingerprintHelper.FingerprintCompat.getCryptoObject(authenticationResult));
        final a_2 provider = (a_2) wrapper;
        // Prefer cipher, then signature, then MAC
        BiometricPrompt.CryptoObject cryptoObject = null;
        if (cryptoWrapper != null) {
            if (cryptoWrapper.cipher != null) {
                cryptoObject = new BiometricPrompt.CryptoObject(cryptoWrapper.cipher);
            } else if (cryptoWrapper.signature != null) {
                cryptoObject = new BiometricPrompt.CryptoObject(cryptoWrapper.signature);
            } else if (cryptoWrapper.mac != null) {
                cryptoObject = new BiometricPrompt.CryptoObject(cryptoWrapper.mac);
            }
        }
        final BiometricPrompt.AuthenticationResult result = new BiometricPrompt.AuthenticationResult(cryptoObject, 2);
        provider.a.c.c(result);
    }
    @Override
    public final void onAuthenticationError(final int errorCode, final CharSequence charSequence) {
        ((a_2)wrapper).a.c.a(errorCode, charSequence);
    }
    @Override
    public final void onAuthenticationFailed() {
        ((a_2)wrapper).a.c.b();
    }
}
