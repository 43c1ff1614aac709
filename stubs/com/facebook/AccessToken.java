// Stands in for the Facebook SDK's AccessToken (com.facebook:facebook-android-sdk), which Simple
// Facebook hands out: the token string and its expiry.
package com.facebook;

import java.util.Date;

public final class AccessToken {

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}
