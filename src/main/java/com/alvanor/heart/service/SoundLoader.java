/*
 * Runnable that loads the raw song resource into the owner's SoundPool at priority 1, ready for
 * later playback.
 */
package com.alvanor.heart.service;

import com.alvanor.heart.R;
import com.alvanor.heart.util.ZeronerMyApplication;

class SoundLoader implements Runnable {

	final BraceletCommandHandler owner;

	SoundLoader(BraceletCommandHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getSoundPool().load(ZeronerMyApplication.getInstance(), R.raw.song, 1);
	}
}
