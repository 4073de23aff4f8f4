/*
 * SoundPlayer is a Runnable whose run calls playCurrent. Every playback method has an empty body;
 * canPlay always returns true, and playUrl discards that result. soundNames holds the selectable
 * sound names.
 */
package emo.commonkit.media.sound;

import java.net.URL;

/**
 * Plays sound clips.
 */
public class SoundPlayer implements Runnable {

	private boolean canPlay(URL url) {
		return true;
	}

	private synchronized void playCurrent() {
	}

	public void reset() {
	}

	public void stop() {
	}

	public void pause() {
	}

	public void close() {
	}

	public void loadSound(String filename) {
	}

	public void selectSound(int index) {
	}

	public void playUrl(URL url) {
		this.canPlay(url);
	}

	public void cleanup() {
	}

	public void run() {
		playCurrent();
	}

	/**
	 * Entries 0 and 1 are bracketed labels, not files; the rest are .wav file names.
	 */
	static public String soundNames[] = {
		"[No Sound]",
		"[Stop Previous Sound]",
		"Ding.wav",
		"Explosion.wav",
		"Drumroll.wav",
		"CashRegister.wav",
		"Chime.wav",
		"Laser.wav", 
		"ClangingMetal.wav",
		"Caution.wav",
		"MetalPress.wav",
		"Ding2.wav",
		"Horn.wav",
		"Horn2.wav",
		"Horn3.wav",
		"Bubble.wav",
		"Gun.wav",
		"ScreechingBreaks.wav",
		"Applause.wav",
		"Camera.wav" };
}
