// Stand-in for the Facebook login SDK (not available here): sign-out clears the current token and profile.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.Profile;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
