// Stands in for Simple Facebook's OnLogoutListener (com.sromku:simple-fb, not on Maven Central).
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

    void onLogout();
}
