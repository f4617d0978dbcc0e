/*
 * Checks that unzipNewGames unpacks each archive under assets/games into the game's files folder,
 * removes the hall update kept in outer storage, and shows a toast when an archive is damaged.
 * Each test first calls bundle(), which writes a temporary APK-like archive and points the static
 * bundled AssetManager at it. BundledGame then serves that manager from getAssets(). For that
 * reason the call must come after bundle().
 */
package com.lanveria.enginedlqp.maindevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.lanveria.engine.made.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** unzipNewGames on an app that bundles games in assets/games. */
public class LuaBundledGamesTest extends LuaCallTestBase {
	/**
	 * Static so the test and the game instance Robolectric builds share it. While it is null, the
	 * game falls back to its own assets.
	 */
	private static AssetManager bundled;

	/** The game with assets/games holding what the test bundles, once it has bundled something. */
	public static class BundledGame extends Game {
		@Override
		public AssetManager getAssets() {
			return bundled != null ? bundled : super.getAssets();
		}
	}

	@Override
	protected Class<? extends Game> gameClass() {
		// Runs from startGame before each game is built, so an archive bundled by an earlier test
		// never reaches the next game.
		bundled = null;
		return BundledGame.class;
	}

	private static byte[] zip(String name, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the stream before toByteArray writes the central directory. Without that step
		// the bytes would not be a readable archive.
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(text.getBytes("UTF-8"));
		}
		return out.toByteArray();
	}

	/** An APK-like archive whose assets/games holds the given archives (name, bytes, ...). */
	private static void bundle(Object... games) throws Exception {
		File apk = File.createTempFile("bundle", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// games alternates entry name and archive bytes. An odd count, or a value at an odd
			// index that is not a byte[], throws.
			for (int i = 0; i < games.length; i += 2) {
				zip.putNextEntry(new ZipEntry("assets/games/" + games[i]));
				zip.write((byte[]) games[i + 1]);
			}
		}
		// The no-argument constructor and addAssetPath are hidden from the public SDK, so they are
		// reached by reflection.
		bundled = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(bundled, apk.getPath());
	}

	@Test
	public void bundledGamesAreUnzippedAndTheOldHallsUpdatesDropped() throws Exception {
		bundle("hall.zip", zip("hall/main.lua", "print('hall 2.0')"), "mahjong.zip", zip("mahjong/main.lua", "print('mj')"));
		File update = new File(SystemInfo.getOuterStoragePath(), "." + game.getPackageName() + "/update/hall/main.lua");
		update.getParentFile().mkdirs();
		assertTrue(update.createNewFile());
		call("unzipNewGames", null);
		assertEquals("print('hall 2.0')", new String(Files.readAllBytes(new File(game.getFilesDir(), "hall/main.lua").toPath()), "UTF-8"));
		assertTrue(new File(game.getFilesDir(), "mahjong/main.lua").isFile());
		// The update file was created above, so its absence proves unzipNewGames deleted it.
		assertFalse(update.exists());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDamagedArchiveIsToldToThePlayer() throws Exception {
		byte[] good = zip("hall/main.lua", "print('hall 2.0')");
		// A ZIP local header is 30 bytes plus the 13-byte name hall/main.lua. Keeping only 40
		// bytes therefore cuts the archive off inside its first header.
		bundle("hall.zip", Arrays.copyOf(good, 40));
		call("unzipNewGames", null);
		assertEquals("数据加载失败，请确认手机内存是否充足~", ShadowToast.getTextOfLatestToast());
	}
}
