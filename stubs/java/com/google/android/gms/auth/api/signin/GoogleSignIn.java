// Stand-in for Google Sign-In of Google Play services (play-services-auth), which needs the Play
// services app and Google's servers. One local account, kept in SharedPreferences: SignInActivity
// stores it with the scopes it was asked for, the client's signOut/revokeAccess remove it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.FitnessOptions;

import java.util.HashSet;
import java.util.Set;

/**
 * The account lives in one SharedPreferences file. signIn merges the new scopes into those already
 * stored rather than replacing them. signOut without revoke leaves the scopes stored, so a later
 * sign-in still carries every scope granted before it.
 */
public final class GoogleSignIn {
    private static final String PREFS = "gms_sign_in";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_NAME = "display_name";
    private static final String KEY_SCOPES = "granted_scopes";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString(KEY_EMAIL, null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, prefs.getString(KEY_NAME, null), grantedScopes(prefs));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return account != null && account.getGrantedScopes().containsAll(options.getImpliedScopes());
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    // The signed-in account, or else a nameless account carrying the options' scopes.
    public static GoogleSignInAccount getAccountForExtension(Context context, FitnessOptions options) {
        GoogleSignInAccount account = getLastSignedInAccount(context);
        if (account != null) {
            return account;
        }
        return new GoogleSignInAccount(null, null, new HashSet<>(options.getImpliedScopes()));
    }

    static void signIn(Context context, String email, String displayName, Set<String> scopeUris) {
        SharedPreferences prefs = prefs(context);
        Set<String> granted = new HashSet<>(prefs.getStringSet(KEY_SCOPES, new HashSet<>()));
        granted.addAll(scopeUris);
        prefs.edit()
                .putString(KEY_EMAIL, email)
                .putString(KEY_NAME, displayName)
                .putStringSet(KEY_SCOPES, granted)
                .commit();
    }

    static void signOut(Context context, boolean revoke) {
        SharedPreferences.Editor editor = prefs(context).edit().remove(KEY_EMAIL).remove(KEY_NAME);
        if (revoke) {
            editor.remove(KEY_SCOPES);
        }
        editor.commit();
    }

    private static Set<Scope> grantedScopes(SharedPreferences prefs) {
        Set<Scope> scopes = new HashSet<>();
        for (String uri : prefs.getStringSet(KEY_SCOPES, new HashSet<>())) {
            scopes.add(new Scope(uri));
        }
        return scopes;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
