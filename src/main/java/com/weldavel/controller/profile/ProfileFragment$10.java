/*
 * Facebook login listener. On a successful login it shows the loading dialog and posts the
 * session's token and expiry to connect/facebook, and $10$1 handles the reply and closes the
 * dialog.
 */
package com.weldavel.controller.profile;

import com.loopj.android.http.RequestParams;
import com.weldavel.network.WeldavelClient;

import java.util.List;

class ProfileFragment$10 implements com.sromku.simple.fb.listeners.OnLoginListener {
	final ProfileFragment owner;

	ProfileFragment$10(ProfileFragment owner) {
		this.owner = owner;
	}

	/**
	 * The failure and exception callbacks do nothing, so no request is sent and no dialog is
	 * opened.
	 */
	@Override
	public void onFail(String message) {
	}

	@Override
	public void onException(Throwable error) {
	}

	@Override
	public void onLogin(String accessToken, List<com.sromku.simple.fb.Permission> permissions, List<com.sromku.simple.fb.Permission> declinedPermissions) {
		this.owner.loadingDialog.show();
		RequestParams params = new RequestParams();
		// The token is read from the activity's Facebook session, not from the accessToken
		// argument.
		params.add("token", this.owner.mainActivity.facebookSession.getAccessToken().getToken());
		// The expiry is sent as epoch milliseconds in decimal text.
		params.add("expire", String.valueOf(this.owner.mainActivity.facebookSession.getAccessToken().getExpires().getTime()));

		timber.log.Timber.d("facebookConnect method fb request params %s", new Object[]{params.toString()});
		WeldavelClient.post(this.owner.mainActivity, "connect/facebook", params, new ProfileFragment$10$1(this));
	}
}
