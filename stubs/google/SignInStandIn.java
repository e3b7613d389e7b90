/*
 * Stand-in for Google sign-in (not part of the app): there is no Play services here, so nobody is
 * signed in unless a test or a run calls signIn. It writes the account into Play services' own
 * sign-in storage (internal.Storage's SharedPreferences and the copy that
 * GoogleSignIn.getLastSignedInAccount reads), the way a finished sign-in leaves it; signOut clears
 * it. It gives no OAuth token: GoogleAccountCredential still asks Play services (GoogleAuthUtil)
 * for one, which is not available here.
 */
package google;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;

public final class SignInStandIn {
    private SignInStandIn() {}

    public static GoogleSignInAccount signIn(Context context, String email) {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account(email, "com.google"));
        // What Play services' sign-in screen does on success: store the account and update the
        // in-memory copy that getLastSignedInAccount answers from (zbn, kept for the process).
        zbn.zbc(context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        return account;
    }

    public static void signOut(Context context) {
        zbn.zbc(context).zbd();
    }
}
