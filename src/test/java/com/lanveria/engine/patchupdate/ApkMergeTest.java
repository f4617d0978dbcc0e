package com.lanveria.engine.patchupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.util.MD5Util;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApkMergeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private byte[] newBytes;
	private File newApk;

	@Before
	public void install() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// the installed APK, and a next version of it with a changed entry
		byte[] installed = Files.readAllBytes(new File(activity.getApplicationInfo().sourceDir).toPath());
		newBytes = installed.clone();
		System.arraycopy("new scripts v2".getBytes(), 0, newBytes, newBytes.length / 2, 14);
		File patch = tmp.newFile("v1-v2.patch");
		try (FileOutputStream out = new FileOutputStream(patch)) {
			Diff.diff(installed, newBytes, out);
		}
		newApk = new File(tmp.getRoot(), "new.apk");
		Dict.setString("patchUpdate", "patchPath", patch.getPath());
		Dict.setString("patchUpdate", "newApkPath", newApk.getPath());
	}

	private static String luaEvent(String event) throws InterruptedException {
		Dict.setString(event, event + "_result", null);
		for (int i = 0; i < 300 && Dict.getString(event, event + "_result") == null; i++) {
			Thread.sleep(10);
		}
		return Dict.getString(event, event + "_result");
	}

	@Test
	public void mergesThePatchThenVerifiesTheNewApk() throws Exception {
		new ApkMerge().Execute();
		assertEquals("{\"flag\":1}", luaEvent("MergeNewApk"));
		assertArrayEquals(newBytes, Files.readAllBytes(newApk.toPath()));

		Dict.setString("patchUpdate", "newApkMd5", MD5Util.getFileMD5String(newApk).toUpperCase());
		MD5Util.startVerify();
		assertEquals("{\"flag\":1}", luaEvent("VerifyMD5"));
	}

	@Test
	public void failuresAreReportedToLua() throws Exception {
		Dict.setString("patchUpdate", "patchPath", new File(tmp.getRoot(), "missing.patch").getPath());
		new ApkMerge().Execute();
		assertEquals("{\"flag\":0}", luaEvent("MergeNewApk"));

		Files.write(newApk.toPath(), newBytes);
		Dict.setString("patchUpdate", "newApkMd5", "00000000000000000000000000000000");
		MD5Util.startVerify();
		assertEquals("{\"flag\":0}", luaEvent("VerifyMD5"));
	}
}
