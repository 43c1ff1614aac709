/*
 * Runnable that clears dataLoaded, re-enabling the address spinner listeners after $20$1 has
 * applied a geocoded address.
 */
package com.weldavel.controller.profile;

class ProfileFragment$20$1$1 implements Runnable {
	final ProfileFragment$20$1 owner;

	ProfileFragment$20$1$1(ProfileFragment$20$1 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.owner.owner.dataLoaded = false;
	}
}
