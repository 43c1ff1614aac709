package com.weldavel.controller.profile;

/**
 * Told by the Facebook helper when the user signs in or out with Facebook.
 */
public interface FacebookLoginListener {

    /**
     * Called after a Facebook sign-in, with that user.
     */
    void onLoggedIn(UserDto user);

    void onLoggedOut();
}
