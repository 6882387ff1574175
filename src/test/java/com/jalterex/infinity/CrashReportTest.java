/*
 * Tests CustomExceptionHandler, which writes a crash report, can post it as a form to a URL, and
 * then passes the throwable on to the handler that was the default before it. Each test first
 * installs a recording default handler, so the forwarding can be checked without ending the test
 * JVM.
 */
package com.jalterex.infinity;

import static org.junit.Assert.*;

import android.app.Activity;

import com.jalterex.infinity.util.CustomExceptionHandler;
import com.jalterex.infinity.util.NSUtil;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends TestSupport {

	/**
	 * JUnit makes a new test instance for each test, so this list starts empty every time.
	 */
	private final List<Throwable> handedOn = new ArrayList<Throwable>();

	private void recordDefaultHandler() {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
	}

	@Test
	public void handlerInstalledAtStartWritesTheReportToTheTmpFolder() throws Exception {
		// This must run before startBrowser, so that the handler installed at start captures this
		// recorder as the one it forwards to.
		recordDefaultHandler();
		startBrowser();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CustomExceptionHandler);
		RuntimeException boom = new RuntimeException("boom at start");
		handler.uncaughtException(Thread.currentThread(), boom);

		// Exactly one .stacktrace file is expected in the tmp folder. The report holds the trace
		// text and device fields such as MODEL.
		File[] reports = new File(NSUtil.PATH_TO_TMP_DIR).listFiles((dir, name) -> name.endsWith(".stacktrace"));
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()));
		assertTrue(report.contains("java.lang.RuntimeException: boom at start"));
		assertTrue(report.contains("MODEL = "));
		assertEquals(1, handedOn.size());
		assertSame(boom, handedOn.get(0));
	}

	@Test
	public void handlerPostsTheReportThenHandsTheCrashOn() throws Exception {
		recordDefaultHandler();
		String upload = serve("/t/upload.php", "text/plain", "ok");
		CustomExceptionHandler handler = new CustomExceptionHandler(
				Robolectric.buildActivity(Activity.class).setup().get(), NSUtil.PATH_TO_TMP_DIR, upload);
		IllegalStateException crash = new IllegalStateException("posted crash");
		handler.uncaughtException(Thread.currentThread(), crash);

		// lastPost holds the posted form body, which is URL-decoded before its filename and
		// stacktrace fields are checked.
		String form = URLDecoder.decode(lastPost, "UTF-8");
		assertTrue(form, form.startsWith("filename=a20091231_"));
		assertTrue(form, form.contains("stacktrace=java.lang.IllegalStateException: posted crash"));
		assertEquals(1, handedOn.size());
		assertSame(crash, handedOn.get(0));
	}

	@Test
	public void aPostThatThrowsStillHandsTheCrashOn() {
		recordDefaultHandler();
		// no host in the report URL: the client throws IllegalStateException
		CustomExceptionHandler handler = new CustomExceptionHandler(
				Robolectric.buildActivity(Activity.class).setup().get(), NSUtil.PATH_TO_TMP_DIR, "/t/upload.php");
		IllegalStateException crash = new IllegalStateException("crash");
		handler.uncaughtException(Thread.currentThread(), crash);
		assertEquals(1, handedOn.size());
		assertSame(crash, handedOn.get(0));
	}
}
