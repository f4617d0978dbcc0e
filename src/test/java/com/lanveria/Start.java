/*
 * Runs the app in Robolectric as an interactive session. run() builds the launcher activity, reads
 * one command per line from standard input, hands each to command(), and then calls settle().
 * settle() lets the Lua thread and main looper work, delivers broadcasts, follows activity starts
 * and finishes through the below stack, and prints the visible views. Commands reach the app as
 * taps and text on the shown views, permission answers, Dict edits, reflective static calls, or
 * named Lua calls passed through Dict. current, below, outside, answered and toast carry the
 * session's state between commands.
 */
package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): Robolectric hosts the app as a phone would, starting at
 * LauncherActivity; this class then stands in for the engine and the user, reading commands on
 * standard input and printing what each screen shows and what Java hands to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * The activity that commands act on. settle replaces it when another starts, or when it
	 * finishes and one lies below.
	 */
	private Activity current;
	/**
	 * The request last answered, so allow or deny answers each request only once.
	 */
	private ShadowActivity.PermissionsRequest answered;
	/** The activities below the current one, each with the intent that started the one above it. */
	private final java.util.ArrayDeque<Object[]> below = new java.util.ArrayDeque<>();
	/** Another app's screen that the app opened and that is on top, until the user goes back. */
	private Intent outside;
	/**
	 * Compared by reference, so each new toast is printed once.
	 */
	private CharSequence toast;

	@Test
	public void run() throws Exception {
		Sys.out = System.out;
		// Robolectric's resource loader reports a view's colour background (resource id 0) as
		// "Invalid ID 0x00000000."; a phone says nothing of it
		System.setErr(new java.io.PrintStream(System.err, true) {
			@Override
			public java.io.PrintStream printf(String format, Object... args) {
				return format.startsWith("Invalid ID") ? this : super.printf(format, args);
			}
		});
		// The customer-service backend is started by reflection when csbackend.Backend is on the
		// classpath. If the class is absent it is skipped silently; any other failure is printed
		// with its cause.
		try {
			Class.forName("csbackend.Backend").getMethod("start").invoke(null);
			System.out.println("stand-in customer-service backend started; cs-test.service.example is "
					+ java.net.InetAddress.getByName("cs-test.service.example").getHostAddress());
		} catch (ClassNotFoundException e) {
			// the customer-service backend's stand-in is not in the build
		} catch (Exception e) {
			System.out.println("stand-in customer-service backend not started: " + (e.getCause() != null ? e.getCause() : e));
		}
		Class<?> launcher = Class.forName("com.lanveria.enginedlqp.maindevelop.LauncherActivity");
		System.out.println("commands: screen | click <id or text> | text <id> <text> | back | allow | deny"
				+ " | set <table> <key> <value> | dict <table> | call <class> <static method> [arg ...]"
				+ " | backend <ChatService|HttpApi> <static method> [arg ...] | backend JosApps exitForAntiAddiction"
				+ " | <Lua method> [json] | quit");
		// setup() takes the activity through create, start and resume; settle then prints the
		// first screen before any command is read.
		current = Robolectric.buildActivity(launcher.asSubclass(Activity.class)).setup().get();
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// The session ends at end of input or on "quit". A failing command is printed and settle
		// still runs, so the session goes on.
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			try {
				command(line.trim());
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			settle();
		}
	}

	private void command(String line) throws Exception {
		// Splits into at most three words, so the last keeps its spaces: "text note two words"
		// gives ["text", "note", "two words"].
		String[] w = line.split("\\s+", 3);
		// Nothing to do here, because the settle after every command prints the screen.
		if (line.isEmpty() || w[0].equals("screen")) {
			return;
		} else if (w[0].equals("click")) {
			// Everything after "click " is the key, so a view's text that contains spaces can
			// still be matched.
			View v = find(root(), line.substring(6).trim());
			if (v == null) System.out.println("no such view");
			else tap(v);
		} else if (w[0].equals("text") && w.length == 3) {
			EditText box = textBox(find(root(), w[1]));
			if (box != null) box.setText(w[2]);
			else System.out.println("no such text box");
		} else if (w[0].equals("dict") && w.length > 1) {
			System.out.println(w[1] + " " + Dict.entries(w[1]));
		} else if (w[0].equals("set") && w.length == 3) {
			// The third word splits again into key and value: "set prefs lang en us" stores "en
			// us" under lang in table prefs. A missing value stores "".
			String[] kv = w[2].split("\\s+", 2);
			Dict.setString(w[1], kv[0], kv.length > 1 ? kv[1] : "");
		} else if (w[0].equals("back") && outside != null) {
			// the other app's screen closes: cancelled, with the data it was opened with
			Intent closed = outside;
			outside = null;
			System.out.println("back to " + current.getClass().getSimpleName());
			try {
				// receiveResult throws when the intent was not one started for a result.
				shadowOf(current).receiveResult(closed, Activity.RESULT_CANCELED, new Intent(closed));
			} catch (RuntimeException e) {
				// it was not opened for a result
			}
		} else if (w[0].equals("back")) {
			// The activity handles back itself; if it finishes, settle returns to the one below.
			current.onBackPressed();
		} else if (w[0].equals("allow") || w[0].equals("deny")) {
			ShadowActivity.PermissionsRequest r = shadowOf(current).getLastRequestedPermission();
			if (r == null || r == answered) {
				System.out.println("no permission request");
				return;
			}
			// A new int array holds zeros, which is PERMISSION_GRANTED, so allow sends it
			// unchanged. Allow also grants the permissions to the application first, so later
			// checks pass.
			int[] results = new int[r.requestedPermissions.length];
			if (w[0].equals("allow")) shadowOf(current.getApplication()).grantPermissions(r.requestedPermissions);
			else java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
			answered = r;
			current.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
		} else if (w[0].equals("call") && w.length == 3) {
			// Drops "call"; the rest splits into class, method and arguments.
			engineCall(line.substring(4).trim().split("\\s+"));
		} else if (w[0].equals("backend") && w.length == 3 && w[1].equals("JosApps") && w[2].equals("exitForAntiAddiction")) {
			// the host's one event of its own: the player's play time runs out
			staticCall(Class.forName("com.huawei.hms.jos.JosApps"), w[2].split("\\s+"), false);
		} else if (w[0].equals("backend") && w.length == 3) {
			// Any other backend class comes from the csbackend package and is called on this
			// thread.
			staticCall(Class.forName("csbackend." + w[1]), w[2].split("\\s+"), false);
		} else {
			// Any other first word is taken as a Lua method name, and the rest of the line as its
			// JSON parameter.
			luaCall(w[0], line.substring(w[0].length()).trim());
		}
	}

	/**
	 * Calls a static of the app's own classes as the native engine does, on the Lua thread: the
	 * class (under com.lanveria., in full or not), the method, then its arguments.
	 */
	private void engineCall(String[] a) throws Exception {
		// A short name gets the prefix, so "engine.made.AppSound setMusicVolume 0.5" calls
		// com.lanveria.engine.made.AppSound. A name starting with another "com." package, or in
		// the godsdk.stub package, is refused.
		String name = a[0].startsWith("com.lanveria.") ? a[0] : "com.lanveria." + a[0];
		if (name.startsWith("com.lanveria.godsdk.stub.") || (a[0].startsWith("com.") && !a[0].equals(name))) {
			System.out.println("the engine calls the app's own classes only");
			return;
		}
		// Only the engine activity has the Lua thread that the call must run on.
		if (!(current instanceof AppActivity)) {
			System.out.println("the engine is not running");
			return;
		}
		staticCall(Class.forName(name), java.util.Arrays.copyOfRange(a, 1, a.length), true);
	}

	/**
	 * Calls a static: the method, then its arguments (numbers, true/false, text; a byte[] takes the
	 * text's UTF-8 bytes), on the Lua thread or on this one (the stand-in backend's other side).
	 */
	private void staticCall(Class<?> type, String[] a, boolean onLuaThread) throws Exception {
		// The method is picked by name, by being static and by parameter count; if overloads share
		// a count, the last one declared wins.
		final Object[] args = new Object[a.length - 1];
		Method found = null;
		for (Method m : type.getDeclaredMethods()) {
			if (m.getName().equals(a[0]) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == args.length) found = m;
		}
		if (found == null) {
			System.out.println("no such static method");
			return;
		}
		Class<?>[] p = found.getParameterTypes();
		for (int i = 0; i < args.length; i++) {
			String s = a[i + 1];
			// Each word converts by parameter type: for (int, boolean, String), "3 yes hi" gives
			// 3, false and "hi", since only "true" in any case is true. A bad number throws to
			// command's caller and is printed. Any other type receives the text unchanged.
			args[i] = p[i] == int.class ? Integer.valueOf(s) : p[i] == long.class ? Long.valueOf(s)
					: p[i] == float.class ? Float.valueOf(s) : p[i] == double.class ? Double.valueOf(s)
					: p[i] == boolean.class ? Boolean.valueOf(s) : p[i] == byte[].class ? s.getBytes("UTF-8") : s;
		}
		final Method m = found;
		// Lets private statics be called.
		m.setAccessible(true);
		Runnable call = new Runnable() {
			@Override
			public void run() {
				try {
					Object r = m.invoke(null, args);
					if (m.getReturnType() != void.class) System.out.println("returns " + r);
				} catch (Exception e) {
					// invoke wraps the method's own exception, so the cause is printed.
					System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
				}
			}
		};
		// On the Lua thread the call runs asynchronously, and its output appears when that thread
		// reaches it.
		if (onLuaThread) ((AppActivity) current).runOnLuaThread(call);
		else call.run();
	}

	/** Calls Java by name as the engine does: the name and its parameter into Dict, then LuaCallManager on the Lua thread. */
	private void luaCall(final String method, String json) throws Exception {
		final Class<?> calls;
		try {
			calls = Class.forName("com.lanveria.enginedlqp.maindevelop.LuaCallManager");
		} catch (ClassNotFoundException e) {
			System.out.println("LuaCallManager is not in the build yet");
			return;
		}
		if (!(current instanceof AppActivity)) {
			System.out.println("the engine is not running");
			return;
		}
		// The event name is written first, then the parameter under "<method>_parm" in the table
		// named after the method. For example, "getInfo" with no JSON stores "{}" under
		// getInfo_parm in table getInfo.
		Dict.setString("LuaCallEvent", "LuaCallEvent", method);
		Dict.setString(method, method + "_parm", json.isEmpty() ? "{}" : json);
		((AppActivity) current).runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				try {
					// getInstance and then startLuaCall run on the Lua thread, after the Dict
					// entries were written on this one.
					Object manager = calls.getMethod("getInstance").invoke(null);
					calls.getMethod("startLuaCall").invoke(manager);
				} catch (Exception e) {
					System.out.println("error: " + e.getCause());
				}
			}
		});
	}

	/** Lets queued work run, starts an activity the app asked for, then prints the screen. */
	private void settle() throws InterruptedException {
		// A finished activity with one below is replaced by that one, which receives the result
		// code and intent the finished one set.
		if (current.isFinishing() && !below.isEmpty()) {
			// the finished activity's result goes back to the one that started it
			Activity done = current;
			Object[] back = below.pop();
			current = (Activity) back[0];
			System.out.println("back to " + current.getClass().getSimpleName());
			try {
				shadowOf(current).receiveResult((Intent) back[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			} catch (RuntimeException e) {
				// it was not started for a result
			}
		}
		// Runs five rounds of about 100 ms of real time each, so network answers can arrive. Each
		// round waits up to 10 s for the Lua thread to reach a marker task, runs the main looper,
		// reports finished pages, then advances the looper's clock by 200 ms.
		for (int round = 0; round < 5; round++) {
			// answers from the network (the chat, the HTTP API) come back in real time
			Thread.sleep(100);
			if (current instanceof AppActivity) {
				final CountDownLatch done = new CountDownLatch(1);
				((AppActivity) current).runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						done.countDown();
					}
				});
				// The timeout is not checked; the round simply goes on.
				done.await(10, TimeUnit.SECONDS);
			}
			shadowOf(Looper.getMainLooper()).idle();
			// Placed between the two idles, so work posted by the page-finished callbacks runs in
			// the second.
			finishPages(root());
			shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		}
		// the system hands the app's broadcasts to the receivers its manifest declares
		for (Intent sent : shadowOf(current.getApplication()).getBroadcastIntents()) {
			for (android.content.pm.ResolveInfo r : current.getPackageManager().queryBroadcastReceivers(sent, 0)) {
				try {
					((android.content.BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(current, sent);
				} catch (ReflectiveOperationException e) {
					System.out.println("cannot deliver " + sent + ": " + e);
				}
			}
		}
		// Cleared so each broadcast is delivered once.
		shadowOf(current.getApplication()).clearBroadcastIntents();
		for (Intent i; (i = shadowOf(current).getNextStartedActivity()) != null; ) {
			// An intent that names no component, or another package, belongs to the system or
			// another app. A permission request prints its permissions for allow or deny; anything
			// else becomes outside, so back closes it.
			if (i.getComponent() == null || !i.getComponent().getPackageName().equals(current.getPackageName())) {
				if (i.getAction() != null && i.getAction().contains("REQUEST_PERMISSIONS")) {
					System.out.println("system asks for permissions " + java.util.Arrays.toString(
							shadowOf(current).getLastRequestedPermission().requestedPermissions) + " (allow | deny)");
				} else {
					System.out.println("system opens " + i + " (back closes it)");
					outside = i;
				}
				continue;
			}
			try {
				Class<? extends Activity> next = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
				System.out.println("starting " + next.getSimpleName());
				// A finishing activity is not pushed, so back never returns to it.
				if (!current.isFinishing()) below.push(new Object[] {current, i});
				current = Robolectric.buildActivity(next, i).setup().get();
				// The nested settle settles and prints the new activity, so this one returns
				// without printing.
				settle();
				if (current instanceof AppActivity) {
					System.out.println("environment published to Lua:");
					System.out.println("  android_app_info " + Dict.entries("android_app_info"));
					System.out.println("  lanveria_godsdk " + Dict.entries("lanveria_godsdk"));
				}
				return;
			} catch (ClassNotFoundException e) {
				System.out.println("cannot start " + i);
			}
		}
		print();
	}

	private View root() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searched from the latest dialog backwards, so the topmost showing dialog wins.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) return dialogs.get(i).getWindow().getDecorView();
		}
		return current.getWindow().getDecorView();
	}

	private void print() {
		if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != toast) {
			toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
			System.out.println("toast: " + toast);
		}
		View root = root();
		System.out.println("screen: " + (root == current.getWindow().getDecorView() ? current.getClass().getSimpleName()
				: "dialog over " + current.getClass().getSimpleName()));
		print(root, "  ");
	}

	/** Stands in for the web engine too: a page that was loaded has finished loading. */
	private void finishPages(View v) {
		if (v instanceof WebView) {
			WebView web = (WebView) v;
			String url = shadowOf(web).getLastLoadedUrl();
			// The tag remembers the URL last reported, so each loaded URL finishes once; a page
			// without a WebViewClient is skipped. This overwrites the view's tag.
			if (url != null && !url.equals(web.getTag()) && shadowOf(web).getWebViewClient() != null) {
				web.setTag(url);
				shadowOf(web).getWebViewClient().onPageFinished(web, url);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) finishPages(((ViewGroup) v).getChildAt(i));
		}
	}

	private void print(View v, String indent) {
		// A hidden view hides its whole subtree. Containers print nothing themselves and their
		// children keep the same indent, so the listing is flat.
		if (!v.isShown()) return;
		String id = name(v);
		if (v instanceof WebView) {
			System.out.println(indent + "[" + id + "] page " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof android.widget.ImageView && v.getBackground() != null) {
			System.out.println(indent + "[" + id + "] image");
		} else if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
			System.out.println(indent + "[" + id + "] " + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
		}
	}

	private static String name(View v) {
		try {
			// an id outside every package (top byte 0) is not a resource
			return v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? "" : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}

	/** A tap on the view: the innermost view that takes clicks gets it, else the list row that holds it. */
	private static void tap(View v) {
		View row = v;
		while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
		if (!row.isClickable() && row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			// If nothing up the chain takes clicks, the original view gets the click.
			View target = row.isClickable() ? row : v;
			// a view that is not enabled takes no tap
			if (target.isEnabled()) target.performClick();
			else System.out.println((name(target).isEmpty() ? "it" : name(target)) + " is not enabled");
		}
	}

	/** The text box itself, or the first one inside a form item. */
	private static EditText textBox(View v) {
		// Searches depth first, so the first box in layout order is returned.
		if (v instanceof EditText) return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText box = textBox(((ViewGroup) v).getChildAt(i));
			if (box != null) return box;
		}
		return null;
	}

	private static View find(View v, String key) {
		// Searches depth first in pre-order: the first shown view whose resource name or exact
		// text equals the key wins, so a matching parent is found before its children. An empty
		// key matches the first shown view without a name.
		if (!v.isShown()) return null;
		if (key.equals(name(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), key);
				if (found != null) return found;
			}
		}
		return null;
	}
}
