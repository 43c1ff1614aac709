// Stands in for Simple Facebook's SimpleFacebook (com.sromku:simple-fb over the Facebook SDK), an
// outside sign-in service that is not rebuilt here. Sign-in fails with onFail unless a test has
// given the token that Facebook would hand out (setAccessToken); then login signs in with it.
// login(Fragment), setLoginListener, updateToken are the members the app calls that the library
// lacks: they report a sign-in to the app's FacebookLoginListener instead of an OnLoginListener.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.weldavel.controller.profile.FacebookLoginListener;
import com.weldavel.controller.profile.UserDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SimpleFacebook {

    /**
     * Facebook's long-lived tokens last 60 days.
     */
    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

    private static final SimpleFacebook instance = new SimpleFacebook();
    private static SimpleFacebookConfiguration configuration;
    private static String grantedToken;
    private static AccessToken session;

    private FacebookLoginListener loginListener;

    private SimpleFacebook() {
    }

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return instance;
    }

    /**
     * For tests: the token that signing in to Facebook gives from now on; null (the default) makes
     * every sign-in fail. Also signs out.
     */
    public static synchronized void setAccessToken(String token) {
        grantedToken = token;
        session = null;
    }

    public void login(OnLoginListener onLoginListener) {
        if (!signIn()) {
            onLoginListener.onFail("Facebook sign-in is not available");
            return;
        }
        List<Permission> accepted = configuration != null
                ? new ArrayList<>(configuration.permissions) : new ArrayList<Permission>();
        onLoginListener.onLogin(session.getToken(), accepted, new ArrayList<Permission>());
    }

    public void logout(OnLogoutListener onLogoutListener) {
        session = null;
        onLogoutListener.onLogout();
        if (loginListener != null) {
            loginListener.onLoggedOut();
        }
    }

    public boolean isLogin() {
        return session != null;
    }

    public AccessToken getAccessToken() {
        return session;
    }

    /**
     * No Facebook screen is ever opened, so no result is Facebook's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void setLoginListener(FacebookLoginListener listener) {
        loginListener = listener;
    }

    /**
     * Signs in for the fragment and reports to the listener set with setLoginListener; a failed
     * sign-in reports nothing, as that listener has no failure callback.
     */
    public void login(Fragment fragment) {
        if (signIn() && loginListener != null) {
            loginListener.onLoggedIn(new UserDto());
        }
    }

    /**
     * The stand-in's token never expires during a run, so there is nothing to refresh.
     */
    public void updateToken() {
    }

    private static synchronized boolean signIn() {
        if (grantedToken == null) {
            return false;
        }
        session = new AccessToken(grantedToken, new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
        return true;
    }
}
