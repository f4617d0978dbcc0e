/*
 * Plays one background track through a single MediaPlayer and short effects through a SoundPool
 * built on first use, with all state in static fields guarded by the class lock. Music runs
 * playMusic → preloadMusic → createMusic, which reuses the player while the path is unchanged.
 * Effects run playEffect → preloadEffect → SoundPool.load; a play asked for before loading ends is
 * parked in sPending and started later by the load listener. end() frees both, and the next effect
 * call builds a fresh pool.
 */
package com.lanveria.engine.made;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The engine's sound: background music with the platform's MediaPlayer, effects with a SoundPool.
 * A path starting with "/" is a file; any other path is an asset.
 */
public class AppSound {
	private static MediaPlayer sMusic;
	private static String sMusicPath;
	/**
	 * Set only by pauseMusic. It is needed because isPlaying is false for a paused track, and both
	 * stopMusic and resumeMusic test it.
	 */
	private static boolean sMusicPaused;
	private static float sMusicVolume = 1f;
	private static float sEffectVolume = 1f;
	private static SoundPool sPool;
	private static final Map<String, Integer> sEffects = new HashMap<>();
	/**
	 * Maps stream id to sample id for every stream started and not yet stopped by stopEffect, so
	 * stopAllEffect and setEffectVolume can reach them all.
	 */
	private static final Map<Integer, Integer> sStreams = new HashMap<>();
	private static final Set<Integer> sLoaded = new HashSet<>();
	/**
	 * Maps sample id to loop flag for a play asked for before the load finished; a second request
	 * for the same sample replaces the first.
	 */
	private static final Map<Integer, Boolean> sPending = new HashMap<>();

	private static Context context() {
		return AppActivity.getInstance();
	}

	/**
	 * On any failure the half-built player is released and null returned, so sMusic never holds an
	 * unprepared player. prepare is synchronous, so the caller waits for it.
	 */
	private static MediaPlayer createMusic(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				player.setDataSource(path);
			} else {
				AssetFileDescriptor fd = context().getAssets().openFd(path);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			player.prepare();
			// Applying the stored volume here lets a volume set before any track loads take
			// effect.
			player.setVolume(sMusicVolume, sMusicVolume);
			return player;
		} catch (Exception e) {
			player.release();
			return null;
		}
	}

	public static synchronized void preloadMusic(String path) {
		// An unchanged path with a live player is kept as is. A failed load leaves sMusicPath
		// null, so the same path is tried again next time.
		if (path.equals(sMusicPath) && sMusic != null) return;
		// Releasing first keeps at most one player alive.
		stopMusic(true);
		sMusic = createMusic(path);
		sMusicPath = sMusic == null ? null : path;
	}

	public static synchronized void playMusic(String path, boolean loop) {
		preloadMusic(path);
		if (sMusic == null) return;
		sMusic.setLooping(loop);
		// Playing always restarts from the beginning, even when the same track is already playing.
		sMusic.seekTo(0);
		sMusic.start();
		sMusicPaused = false;
	}

	/** Stops the music; release also frees the player. */
	public static synchronized void stopMusic(boolean release) {
		if (sMusic == null) return;
		if (release) {
			sMusic.release();
			sMusic = null;
			sMusicPath = null;
		} else if (sMusic.isPlaying() || sMusicPaused) {
			sMusic.pause();
			sMusic.seekTo(0);
		}
		// Cleared in every case, so resumeMusic cannot restart a stopped track.
		sMusicPaused = false;
	}

	public static synchronized void pauseMusic() {
		if (sMusic != null && sMusic.isPlaying()) {
			sMusic.pause();
			sMusicPaused = true;
		}
	}

	public static synchronized void resumeMusic() {
		if (sMusic != null && sMusicPaused) {
			sMusic.start();
			sMusicPaused = false;
		}
	}

	/**
	 * Starts from the beginning in any state, including after stopMusic(false).
	 */
	public static synchronized void rewindMusic() {
		if (sMusic != null) {
			sMusic.seekTo(0);
			sMusic.start();
			sMusicPaused = false;
		}
	}

	public static synchronized boolean isMusicPlaying() {
		return sMusic != null && sMusic.isPlaying();
	}

	public static float getMusicVolume() {
		return sMusicVolume;
	}

	public static synchronized void setMusicVolume(float volume) {
		// Clamped to 0..1: 1.5 becomes 1 and -0.2 becomes 0.
		sMusicVolume = Math.max(0f, Math.min(1f, volume));
		if (sMusic != null) sMusic.setVolume(sMusicVolume, sMusicVolume);
	}

	private static SoundPool pool() {
		if (sPool == null) {
			// At most eight effect streams sound at once.
			sPool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME).build()).build();
			sPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					onEffectLoaded(pool, sampleId, status);
				}
			});
		}
		return sPool;
	}

	/**
	 * The pending flag is removed first, so it never lingers after a failed load or a released
	 * pool. A load from a pool that end() replaced, or one with a non-zero status, is ignored.
	 */
	private static synchronized void onEffectLoaded(SoundPool pool, int id, int status) {
		Boolean loop = sPending.remove(id);
		if (pool != sPool || status != 0) return;
		sLoaded.add(id);
		if (loop == null) return;
		// A loop count of -1 repeats until stopped and 0 plays once. The stream id is kept only in
		// sStreams, because playEffect already returned 0 for this request.
		int stream = pool.play(id, sEffectVolume, sEffectVolume, 1, loop ? -1 : 0, 1f);
		if (stream != 0) sStreams.put(stream, id);
	}

	public static synchronized void preloadEffect(String path) {
		// Each path is loaded once. A failure to open stores nothing, so playEffect then returns
		// 0.
		if (sEffects.containsKey(path)) return;
		int id = 0;
		try {
			if (path.startsWith("/")) {
				id = pool().load(path, 1);
			} else {
				AssetFileDescriptor fd = context().getAssets().openFd(path);
				id = pool().load(fd, 1);
				fd.close();
			}
		} catch (Exception e) {
			return;
		}
		if (id > 0) sEffects.put(path, id);
	}

	/** Plays an effect and returns its stream id, or 0 when it could not be loaded or plays once its loading ends. */
	public static synchronized int playEffect(String path, boolean loop) {
		preloadEffect(path);
		Integer id = sEffects.get(path);
		if (id == null) return 0;
		// On the first play of a new sample the load has only just begun, so the request is parked
		// and 0 returned. A later call, after loading, returns the real stream id.
		if (!sLoaded.contains(id)) {
			sPending.put(id, loop);
			return 0;
		}
		int stream = pool().play(id, sEffectVolume, sEffectVolume, 1, loop ? -1 : 0, 1f);
		if (stream != 0) sStreams.put(stream, id);
		return stream;
	}

	public static synchronized void pauseEffect(int stream) {
		if (sPool != null) sPool.pause(stream);
	}

	public static synchronized void resumeEffect(int stream) {
		if (sPool != null) sPool.resume(stream);
	}

	public static synchronized void stopEffect(int stream) {
		if (sPool != null) sPool.stop(stream);
		// Removed from tracking even when no pool exists.
		sStreams.remove(stream);
	}

	public static synchronized void pauseAllEffects() {
		if (sPool != null) sPool.autoPause();
	}

	public static synchronized void resumeAllEffects() {
		if (sPool != null) sPool.autoResume();
	}

	public static synchronized void stopAllEffect() {
		if (sPool == null) return;
		// Only tracked streams are stopped; loaded samples remain.
		for (int stream : sStreams.keySet()) sPool.stop(stream);
		sStreams.clear();
	}

	public static synchronized void unloadEffect(String path) {
		Integer id = sEffects.remove(path);
		if (id != null) {
			// Dropping the pending entry cancels a play still waiting for this load.
			sLoaded.remove(id);
			sPending.remove(id);
		}
		if (id != null && sPool != null) sPool.unload(id);
	}

	public static float getEffectVolume() {
		return sEffectVolume;
	}

	public static synchronized void setEffectVolume(float volume) {
		sEffectVolume = Math.max(0f, Math.min(1f, volume));
		if (sPool == null) return;
		// Tracked streams change at once; new streams pick up the value when they start.
		for (int stream : sStreams.keySet()) sPool.setVolume(stream, sEffectVolume, sEffectVolume);
	}

	/** Frees the music player and every effect. */
	public static synchronized void end() {
		stopMusic(true);
		// The listener compares against sPool, so a late load callback from the released pool does
		// nothing.
		if (sPool != null) sPool.release();
		sPool = null;
		sEffects.clear();
		sStreams.clear();
		sLoaded.clear();
		sPending.clear();
	}
}
