/*
 * Drives a set-up Game activity through the GameActivity static sound calls. Background music is
 * played, paused, resumed, given a volume and stopped, checking the playing flag after each step.
 * An effect is then played before and after its load completes, its volume is set out of range,
 * and it is stopped. Robolectric's MediaPlayer and SoundPool shadows play the sounds, so the music
 * source is registered first and the effect's load is completed by hand through the pool's shadow.
 */
package com.lanveria.enginedlqp.maindevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.lanveria.engine.made.AppSound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The engine's sound calls (GameActivity statics) on a running game. */
@RunWith(RobolectricTestRunner.class)
public class GameSoundTest {

	@Test
	public void musicAndEffectsPlayPauseStopAndTakeVolume() {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		String music = game.getFilesDir() + "/hall.mp3";
		// Without registered media info the shadow player rejects the source; this gives it a
		// 60000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(60000, 0));

		GameActivity.playBackgroundMusic(music, true);
		assertTrue(GameActivity.isBackgroundMusicPlaying());
		GameActivity.pauseBackgroundMusic();
		assertFalse(GameActivity.isBackgroundMusicPlaying());
		GameActivity.resumeBackgroundMusic();
		assertTrue(GameActivity.isBackgroundMusicPlaying());
		GameActivity.setBackgroundMusicVolume(0.25f);
		assertEquals(0.25f, GameActivity.getBackgroundMusicVolume(), 0f);
		GameActivity.stopBackgroundMusic();
		assertFalse(GameActivity.isBackgroundMusicPlaying());

		// The pool loads an effect in the background: its first play starts once the load ends.
		String click = game.getFilesDir() + "/click.ogg";
		// While the effect is still loading, the test expects 0 rather than a stream id.
		assertEquals(0, GameActivity.playEffect(click, false));
		// The pool is a private static field of AppSound, read by reflection to reach its shadow.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(AppSound.class, "sPool"));
		assertFalse(pool.wasPathPlayed(click));
		pool.notifyPathLoaded(click, true);
		assertTrue(pool.wasPathPlayed(click));
		int stream = GameActivity.playEffect(click, false);
		assertNotEquals(0, stream);
		// The test expects a volume of 2 to be clamped down to 1.
		GameActivity.setEffectsVolume(2f);
		assertEquals(1f, GameActivity.getEffectsVolume(), 0f);
		GameActivity.stopEffect(stream);
		GameActivity.end();
	}
}
