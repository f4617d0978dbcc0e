package com.lanveria.enginedlqp.maindevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The engine's sound calls (GameActivity statics) on a running game. */
@RunWith(RobolectricTestRunner.class)
public class GameSoundTest {

	@Test
	public void musicAndEffectsPlayPauseStopAndTakeVolume() {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		String music = game.getFilesDir() + "/hall.mp3";
		// Registers a 60000 ms duration with no preparation delay for this path. Without it,
		// ShadowMediaPlayer cannot prepare the file.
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

		// An id of 0 is treated as a failed play.
		int stream = GameActivity.playEffect(game.getFilesDir() + "/click.ogg", false);
		assertNotEquals(0, stream);
		// A volume above 1 is clamped to 1.
		GameActivity.setEffectsVolume(2f);
		assertEquals(1f, GameActivity.getEffectsVolume(), 0f);
		GameActivity.stopEffect(stream);
		GameActivity.end();
	}
}
