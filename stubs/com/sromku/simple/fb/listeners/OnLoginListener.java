// Stands in for Simple Facebook's OnLoginListener (com.sromku:simple-fb, not on Maven Central), with
// the three callbacks the app implements.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

import java.util.List;

public interface OnLoginListener {

    void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions);

    void onException(Throwable throwable);

    void onFail(String reason);
}
