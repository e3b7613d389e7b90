/*
 * Builds and checks a device fingerprint for the app. getBuildSignature folds twelve Build fields
 * into a 12-digit string, and getDeviceHash appends the MD5 of a string obtained by reflection for
 * this package. verify first accepts a stored preference value whose first twelve characters match
 * the current signature. Otherwise it compares the reflective result's bytes with two expected
 * arrays and, on a match, stores a fresh getDeviceHash so later calls take the stored-value path.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class DeviceVerifier {
	
    /**
     * Builds the build signature followed by the MD5 of a reflective lookup for this package
     *
     * @return String with signature
     */
	public static String getDeviceHash(Context context) {

        // The signature comes first because verify compares exactly its first 12 characters with
        // getBuildSignature.
        StringBuilder sb = new StringBuilder();
        sb.append(getBuildSignature());
        String hash;
        try {
            // The class name, the no-argument method called on the context and the lookup method
            // all come from VerifierConfig byte arrays; the object returned by the context method
            // receives the lookup with this package name.
            Class<?> clazz = Class.forName(new String(VerifierConfig.Signatures.TARGET_CLASS));
            Method contextMethod = context.getClass().getMethod(new String(VerifierConfig.Signatures.CONTEXT_METHOD));
            Method lookupMethod = clazz.getMethod(new String(VerifierConfig.Signatures.LOOKUP_METHOD), new Class[]{String.class});
            Object instance = contextMethod.invoke(context);
            String lookupResult = (String) lookupMethod.invoke(instance, new Object[]{
                    context.getPackageName()
            });
            // A null result is replaced before hashing so MD5 always gets a non-null input.
            if (lookupResult == null) {
                lookupResult = new String(new byte[]{});
            }
            hash = Utils.MD5(lookupResult);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            hash = null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            hash = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            hash = null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            hash = null;
        }
        sb.append(hash);
        return sb.toString();
    }

    /**
     * Checks the stored value and the reflective lookup for this package
     *
     * @return code, 9299 if accepted or 13398 otherwise
     */
	public static int verify(Context context) {
        String lookupResult;
        try {
            // This is the same reflective lookup as in getDeviceHash; on any failure lookupResult
            // stays null, so only the stored value can lead to acceptance.
            Class<?> clazz = Class.forName(new String(VerifierConfig.Signatures.TARGET_CLASS));
            Method contextMethod = context.getClass().getMethod(new String(VerifierConfig.Signatures.CONTEXT_METHOD));
            Method lookupMethod = clazz.getMethod(new String(VerifierConfig.Signatures.LOOKUP_METHOD), new Class[]{String.class});
            Object instance = contextMethod.invoke(context);
            lookupResult = (String) lookupMethod.invoke(instance, new Object[]{
                    context.getPackageName()
            });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            lookupResult = null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            lookupResult = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            lookupResult = null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            lookupResult = null;
        }
        int answer;
        // Accept a stored value that matches this device
        try {
            // Any exception counts as rejection, for example substring(0, 12) on a stored value
            // shorter than 12 characters.
            String cache = KuroReaderApp.getInstance().prefs.getStringPref(new String(new byte[]{}), null);
            if (cache != null &&
                    cache.substring(0, 12).equals(getBuildSignature()) &&
                    (cache.substring(12).equals(new String(new byte[]{}))  ||
                    cache.substring(12).equals(new String(new byte[]{})))) {
                answer = 9299;
            } else {
                answer = 13398;
            }
        } catch (Exception ex) {
            answer = 13398;
        }
        // Accepting the stored value returns early, skipping the byte comparison and the re-store
        // below.
        if (answer == 9299) return answer;
        boolean primaryMatch = false;
        boolean secondaryMatch = false;
        if (lookupResult != null) {
            // Arrays.toString on both sides compares the result's default-charset bytes with the
            // expected arrays element by element.
            if (Arrays.toString(lookupResult.getBytes()).equals(Arrays.toString(VerifierConfig.Signatures.EXPECTED_PRIMARY))) { primaryMatch = true; }
            if (Arrays.toString(lookupResult.getBytes()).equals(Arrays.toString(VerifierConfig.Signatures.EXPECTED_SECONDARY))) { secondaryMatch = true; }
        }
        if ( primaryMatch || secondaryMatch ) answer = 9299;
        else answer = 13398;
        if (answer == 9299) {
            // Storing the value here lets the next call accept through the stored-value check
            // without the byte comparison; getDeviceHash repeats the reflective lookup to build
            // it.
            KuroReaderApp.getInstance().prefs.putString(new String(new byte[]{}), DeviceVerifier.getDeviceHash(context));
        }
        return answer;
    }

    /**
     * Each field length modulo 10 yields one digit, so the result is always 12 digits; a
     * 13-character field contributes "3". Changing the fields or their order invalidates every
     * stored value.
     */
    public static String getBuildSignature() {
        return "" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
	}

}
