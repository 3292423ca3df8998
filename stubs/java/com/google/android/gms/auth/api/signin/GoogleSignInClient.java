// Stand-in for Google Sign-In's GoogleSignInClient (Google Play services): the sign-in intent opens
// SignInActivity; signOut and revokeAccess remove the local account (revoke also its grants).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        ArrayList<String> scopeUris = new ArrayList<>();
        for (Scope scope : options.getScopes()) {
            scopeUris.add(scope.getScopeUri());
        }
        return new Intent(context, SignInActivity.class)
                .putStringArrayListExtra(SignInActivity.EXTRA_SCOPES, scopeUris);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut(context, false);
        // The account is removed before this returns, and the task is already complete; the
        // library's task completes later.
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.signOut(context, true);
        return Tasks.forResult(null);
    }
}
