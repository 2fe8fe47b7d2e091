// Stand-in for the Facebook login SDK (not available here): a button that signs in as the profile in stub.facebook.profile.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import java.util.UUID;

/**
 * Clicking signs in at once with no login screen, unlike Facebook's button, and onCancel and
 * onError are never called.
 */
public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("Continuar con Facebook");
        setOnClickListener(v -> signIn());
    }

    /**
     * The callback manager is ignored in this stub, whereas the real button routes its login
     * result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void signIn() {
        String[] parts = System.getProperty("stub.facebook.profile", "10001|Usuario Prueba").split("\\|", 2);
        String id = parts[0];
        String name = parts.length > 1 ? parts[1] : "";
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), id);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(id, name));
        if (callback != null) callback.onSuccess(new LoginResult(token));
    }
}
