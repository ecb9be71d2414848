/*
 * Runnable that plays sound id 1 from the owner's SoundPool once, at full volume on both sides,
 * with normal rate and no loop.
 */
package com.alvanor.heart.service;

class SoundPlayer implements Runnable {

	final BraceletCommandHandler owner;

	SoundPlayer(BraceletCommandHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getSoundPool().play(1, 1.0F, 1.0F, 0, 0, 1.0F);
	}
}
