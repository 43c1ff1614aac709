package com.weldavel.controller.profile;

import com.loopj.android.http.RequestParams;
import com.weldavel.network.WeldavelClient;

import java.util.List;

/**
 * The two single-argument callbacks are empty, so a login message or error never produces a toast
 * or dismisses any dialog.
 */
class ProfileFragment$10 implements com.sromku.simple.fb.a.b_2 {
	final ProfileFragment owner;

	ProfileFragment$10(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void a(String message) {
	}

	@Override
	public void a(Throwable error) {
	}

	@Override
	public void a(String accessToken, List<com.sromku.simple.fb.a_2> permissions, List<com.sromku.simple.fb.a_2> declinedPermissions) {
		// The dialog shown here is dismissed only by the response handler's onFinish.
		this.owner.loadingDialog.show();
		RequestParams params = new RequestParams();
		params.add("token", this.owner.mainActivity.facebookSession.c().b());
		// The expiry is sent as epoch milliseconds from Date.getTime(), for example 1500000000000
		// rather than seconds.
		params.add("expire", String.valueOf(this.owner.mainActivity.facebookSession.c().c().getTime()));

		timber.log.Timber.d("facebookConnect method fb request params %s", new Object[]{params.toString()});
		WeldavelClient.post(this.owner.mainActivity, "connect/facebook", params, new ProfileFragment$10$1(this));
	}
}
