/*
 * Runnable that clears the fragment's dataLoaded flag, letting the address spinner listeners act
 * again.
 */
package com.weldavel.controller.profile;

class ProfileFragment$28 implements Runnable {
	final ProfileFragment owner;

	ProfileFragment$28(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.dataLoaded = false;
	}
}
