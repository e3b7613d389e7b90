/*
 * Stand-in for Google sign-in (not part of the app): there is no Play services here, so nobody is
 * signed in unless a test or a run calls signIn. It writes the account into Play services' own
 * sign-in storage (internal.Storage's SharedPreferences and the copy that
 * GoogleSignIn.getLastSignedInAccount reads), the way a finished sign-in leaves it; signOut clears
 * it. signIn(context, email, token) also gives the account an OAuth token, which
 * ShadowGoogleAuthUtil answers to GoogleAccountCredential (Drive requests); without it there is none.
 */
package google;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInStandIn {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private SignInStandIn() {}

    /** Signs the account in and gives it an OAuth token. */
    public static GoogleSignInAccount signIn(Context context, String email, String token) {
        TOKENS.put(email, token);
        return signIn(context, email);
    }

    /** The token given to the account, or null. */
    public static String token(String email) {
        return email == null ? null : TOKENS.get(email);
    }

    public static GoogleSignInAccount signIn(Context context, String email) {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account(email, "com.google"));
        // What Play services' sign-in screen does on success: store the account and update the
        // in-memory copy that getLastSignedInAccount answers from (zbn, kept for the process).
        zbn.zbc(context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        return account;
    }

    public static void signOut(Context context) {
        TOKENS.clear();
        zbn.zbc(context).zbd();
    }
}
