package com.jalterex.infinity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.ServiceStub;

/**
 * Shared set-up: a mounted SD card with an empty /sdcard/infinity, the stand-in of stubs/ as the
 * HTTP proxy, and a local test server whose pages a test adds.
 */
public abstract class TestSupport {

	protected HttpServer server;
	protected ServiceStub stub;
	/** the body of the last POST the test server took */
	protected volatile String lastPost;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void setUpHost() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(new File(NSUtil_PATH()));
		for (String dir : new String[] { "database", "download", "tmp", "pictures" }) {
			new File(NSUtil_PATH(), dir).mkdirs();
		}
		stub = ServiceStub.start();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void tearDownHost() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		server.stop(0);
		stub.stop();
	}

	private static String NSUtil_PATH() {
		return com.jalterex.infinity.util.NSUtil.PATH_TO_DIR;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Serves body at path with the given type and extra header lines ("Name: value"). */
	protected String serve(String path, final String type, final String body, final String... headers) {
		server.createContext(path, ex -> {
			if ("POST".equals(ex.getRequestMethod())) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ex.getRequestBody().transferTo(out);
				lastPost = out.toString(StandardCharsets.UTF_8);
			}
			for (String h : headers) {
				ex.getResponseHeaders().set(h.substring(0, h.indexOf(':')), h.substring(h.indexOf(':') + 1).trim());
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, bytes.length);
			OutputStream os = ex.getResponseBody();
			os.write(bytes);
			os.close();
		});
		return url(path);
	}

	protected String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static NSPlus startBrowser() {
		return Robolectric.buildActivity(NSPlus.class).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A long-press menu item chosen on the row at position of a list. */
	protected static MenuItem contextItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/** Opens the Menu screen with the Menu key, presses a button there and hands its code back. */
	protected static void pressMenu(NSPlus nsp, int button) {
		nsp.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Menu menu = start(Menu.class, shadowOf(nsp).peekNextStartedActivityForResult().intent);
		menu.findViewById(button).performClick();
		returnResult(nsp, menu);
	}

	/** Hands what a screen started for result, and the result it set, back to the caller. */
	protected static void returnResult(Activity caller, Activity screen) {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
