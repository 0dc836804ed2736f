/*
 * Implements MediaPlayInterface with public fields the tests read directly. Each command appends a
 * string such as "play <uri> @<ms>" to calls and updates state, volume or position. The getters
 * return those fields or fixed answers: 120000 ms duration, OK status, never muted and a fixed
 * action list. Every method that appends, except setMute, is synchronized on the player, as is
 * has.
 */
package com.ralsadex.multiscreen.mediarenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The test's player behind the app's MediaRenderer: it records what the renderer asks of it. */
public class RecordingPlayer implements MediaPlayInterface {
	/**
	 * Read by tests through has, or directly, as in the isEmpty check.
	 */
	public final List<String> calls = new ArrayList<String>();
	/**
	 * These fields are volatile so a getter on another thread sees the latest value a command
	 * wrote.
	 */
	public volatile PLAY_STATE state = PLAY_STATE.STOPPED;
	public volatile int volume = 20;
	public volatile long position = 0;

	public synchronized void setVolume(int volume) {
		this.volume = volume;
		calls.add("volume " + volume);
	}

	public int getVolume() {
		return volume;
	}

	public void setMute(boolean isMute) {
		calls.add("mute " + isMute);
	}

	public boolean getMute() {
		// Always reports unmuted, whatever setMute received.
		return false;
	}

	public PLAY_STATE getPlayState() {
		return state;
	}

	public PLAY_STATUS getPlayStatus() {
		return PLAY_STATUS.OK;
	}

	public synchronized void preparePlay(String uri) {
		calls.add("prepare " + uri);
	}

	public synchronized void play(String uri, int startPosition) {
		state = PLAY_STATE.PLAYING;
		calls.add("play " + uri + " @" + startPosition);
	}

	public synchronized void stop() {
		state = PLAY_STATE.STOPPED;
		calls.add("stop");
	}

	public synchronized void pause() {
		state = PLAY_STATE.PAUSED_PLAYBACK;
		calls.add("pause");
	}

	public synchronized void seek(long time) {
		position = time;
		calls.add("seek " + time);
	}

	public long getMediaDuration() {
		return 120000;
	}

	public long getCurPlayPosition() {
		return position;
	}

	public List<String> getSupportedMediaType() {
		return Arrays.asList("video/mp4", "audio/mpeg", "image/jpeg");
	}

	public String getCurrentTransportActions() {
		return "Play,Stop,Pause,Seek";
	}

	public synchronized boolean has(String call) {
		return calls.contains(call);
	}
}
