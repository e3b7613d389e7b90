/*
 * Stand-in for Google sign-in's OAuth token (not part of the app): a Robolectric shadow of Play
 * services' GoogleAuthUtil.getToken(Context, String accountName, String scope), the one call that
 * GoogleAccountCredential.getToken() makes for every Drive request. There is no Play services
 * here, so it answers the token that SignInStandIn.signIn(context, email, token) gave that account,
 * and without one throws GoogleAuthException("BadAuthentication") as Play services does for an
 * account it holds no token for, so a signed-out or token-less run still fails its Drive calls.
 * Registered for every test in src/test/resources/robolectric.properties (shadows=...).
 */
package google;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {
    @Implementation
    protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        // The scope is ignored, so one token per account serves every scope, where Play services
        // issues a token for the scope asked.
        String token = SignInStandIn.token(accountName);
        if (token == null) {
            throw new GoogleAuthException("BadAuthentication");
        }
        return token;
    }
}
