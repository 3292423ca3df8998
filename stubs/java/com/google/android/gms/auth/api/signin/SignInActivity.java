// Stand-in for the account picker and consent screen of Google Sign-In (Google Play services):
// signs the one local test identity in, granting the scopes the intent asks for, and returns
// RESULT_OK. Needs a manifest entry.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;

public class SignInActivity extends Activity {
    static final String EXTRA_SCOPES = "com.google.android.gms.auth.api.signin.EXTRA_SCOPES";
    static final String LOCAL_EMAIL = "wearer@localhost";
    static final String LOCAL_NAME = "Wearer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> scopes = getIntent().getStringArrayListExtra(EXTRA_SCOPES);
        GoogleSignIn.signIn(this, LOCAL_EMAIL, LOCAL_NAME,
                scopes == null ? new HashSet<>() : new HashSet<>(scopes));
        setResult(RESULT_OK);
        finish();
    }
}
