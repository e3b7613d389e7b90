/*
 * Wraps the platform FingerprintManager for API 23 and above, and returns false or does nothing on
 * older releases or when no manager is available. FingerprintCompat holds the raw platform calls
 * and converts between FingerprintManager.CryptoObject and CryptoWrapper. The instance methods
 * look up the manager again from the stored context on every call. authenticate turns a
 * CancellationHolder into a platform CancellationSignal and wraps the caller's AuthCallback in a
 * FingerprintAuthCallback.
 */
package app.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import cancellation.CancellationHolder;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

@Deprecated
public final class FingerprintHelper {
    public static final class FingerprintCompat {
        public static FingerprintManager.CryptoObject getCryptoObject(
                final Object result) {
            return ((FingerprintManager.AuthenticationResult)result).getCryptoObject();
        }

        public static FingerprintManager getFingerprintManager(
                final Context context) {
            // At exactly API 23 the service is returned without a feature check. Above 23 the
            // android.hardware.fingerprint system feature is also required, and below 23 the
            // result is null. For example, an API 28 device without the feature gets null.
            return (Build.VERSION.SDK_INT == 23 || (Build.VERSION.SDK_INT > 23 && context.getPackageManager().hasSystemFeature("android.hardware.fingerprint")))?
                    ((FingerprintManager) context.getSystemService(FingerprintManager.class)) : null;
        }

        public static boolean hasEnrolledFingerprints(
                final Object fingerprintManager) {
            return ((FingerprintManager)fingerprintManager).hasEnrolledFingerprints();
        }

        public static boolean isHardwareDetected(
                final Object fingerprintManager) {
            return ((FingerprintManager)fingerprintManager).isHardwareDetected();
        }

        /**
         * The Object arguments are cast and must be a FingerprintManager, a
         * FingerprintManager.CryptoObject or null, and a
         * FingerprintManager.AuthenticationCallback.
         */
        public static void authenticate(
                final Object fingerprintManager,
                final Object cryptoObject,
                final CancellationSignal cancellationSignal,
                final int flags,
                final Object callback,
                final Handler handler) {
            ((FingerprintManager)fingerprintManager).authenticate((FingerprintManager.CryptoObject) cryptoObject, cancellationSignal, flags,
                    (FingerprintManager.AuthenticationCallback)callback, handler);
        }

        /**
         * Checks cipher, then signature, then mac, and wraps the first one that is non-null. A
         * null input, or an object with none of the three set, gives null.
         */
        public static FingerprintHelper.CryptoWrapper toCryptoWrapper(
                final Object cryptoObjectObj) {
            final FingerprintManager.CryptoObject cryptoObject = (FingerprintManager.CryptoObject)cryptoObjectObj;
            if (cryptoObject == null) {
                return null;
            }
            if (cryptoObject.getCipher() != null) {
                return new FingerprintHelper.CryptoWrapper(cryptoObject.getCipher());
            }
            if (cryptoObject.getSignature() != null) {
                return new FingerprintHelper.CryptoWrapper(cryptoObject.getSignature());
            }
            if (cryptoObject.getMac() != null) {
                return new FingerprintHelper.CryptoWrapper(cryptoObject.getMac());
            }
            return null;
        }

        /**
         * Reverses toCryptoWrapper in the same order. A null wrapper gives a null CryptoObject,
         * which authenticate passes to the platform unchanged.
         */
        public static FingerprintManager.CryptoObject toCryptoObject(
                final FingerprintHelper.CryptoWrapper cryptoWrapper) {
            if (cryptoWrapper == null) {
                return null;
            }
            if (cryptoWrapper.cipher != null) {
                return new FingerprintManager.CryptoObject(cryptoWrapper.cipher);
            }
            if (cryptoWrapper.signature != null) {
                return new FingerprintManager.CryptoObject(cryptoWrapper.signature);
            }
            if (cryptoWrapper.mac != null) {
                return new FingerprintManager.CryptoObject(cryptoWrapper.mac);
            }
            return null;
        }
    }

    /**
     * Has no members. FingerprintAuthCallback casts instances to a_2, so objects passed to
     * authenticate must also be a_2.
     */
    public abstract static class AuthCallback {
    }

    /**
     * Holds exactly one of cipher, mac or signature, because each constructor sets its own field
     * and leaves the other two null.
     */
    public static final class CryptoWrapper {
        public final Cipher cipher;
        public final Mac mac;
        public final Signature signature;

        public CryptoWrapper(final Signature signature) {
            this.signature = signature;
            this.cipher = null;
            this.mac = null;
        }

        public CryptoWrapper(final Cipher cipher) {
            this.cipher = cipher;
            this.signature = null;
            this.mac = null;
        }

        public CryptoWrapper(final Mac mac) {
            this.mac = mac;
            this.cipher = null;
            this.signature = null;
        }
    }

    public final Context context;

    /**
     * Below API 23, or when no manager is found, the method returns without ever calling
     * authCallback.
     */
    public final void authenticate(
            final CryptoWrapper cryptoWrapper,
            final CancellationHolder cancellationHolder,
            final AuthCallback authCallback) {
        if (Build.VERSION.SDK_INT >= 23) {
            final FingerprintManager fingerprintManager = FingerprintCompat.getFingerprintManager(context);
            if (fingerprintManager != null) {
                CancellationSignal cancellationSignal;
                if (cancellationHolder != null) {
                    // Create the platform signal on demand and cancel it if the holder was already cancelled
                    synchronized (cancellationHolder) {
                        // Locking on the holder means concurrent calls share one signal instead of
                        // each creating its own.
                        if (cancellationHolder.cancellationSignal == null) {
                            cancellationHolder.cancellationSignal = CancellationHolder.CancellationSignals.create();
                            // A cancel requested before any signal existed is recorded only in the
                            // flag, so it is applied here before the new signal reaches the
                            // platform.
                            if (cancellationHolder.cancelled) {
                                CancellationHolder.CancellationSignals.cancel(cancellationHolder.cancellationSignal);
                            }
                        }
                        cancellationSignal = cancellationHolder.cancellationSignal;
                    }
                }
                else {
                    // Without a holder the platform gets a null signal, and this code gives the
                    // caller no way to cancel.
                    cancellationSignal = null;
                }
                FingerprintCompat.authenticate(fingerprintManager, FingerprintCompat.toCryptoObject(cryptoWrapper),
                        cancellationSignal, 0, new FingerprintAuthCallback(authCallback), null);
            }
        }
    }

    /**
     * False below API 23, when no manager is available, or when the platform reports no enrolled
     * fingerprints.
     */
    public final boolean hasEnrolledFingerprints() {
        if (Build.VERSION.SDK_INT >= 23) {
            final FingerprintManager fingerprintManager = FingerprintCompat.getFingerprintManager(context);
            return fingerprintManager != null &&
                    FingerprintCompat.hasEnrolledFingerprints(fingerprintManager);
        }
        return false;
    }

    /**
     * Uses the same gating as hasEnrolledFingerprints but asks whether sensor hardware is present.
     */
    public final boolean isHardwareDetected() {
        if (Build.VERSION.SDK_INT >= 23) {
            final FingerprintManager fingerprintManager = FingerprintCompat.getFingerprintManager(context);
            return fingerprintManager != null &&
                    FingerprintCompat.isHardwareDetected(fingerprintManager);
        }
        return false;
    }

    public FingerprintHelper(final Context context) {
        this.context = context;
    }
}
