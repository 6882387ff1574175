package com.jalterex.infinity.util;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds a crash report from the stack trace plus device and build fields, writes it to localPath,
 * posts it when url is set, then hands the crash to the handler that was default before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultUEH;
	private Activity activity;
	private String localPath;
	private String url;

	/*
	 * if url is null, the report is not sent to a server
	 */
	public CustomExceptionHandler(Activity activity, String localPath, String url) {
		this.localPath = localPath;
		this.url = url;
		this.activity = activity;
		// The previous default is captured here. So this object must be built before it is
		// installed as the default, or it would capture and call itself.
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void uncaughtException(Thread t, Throwable e) {
		final Date dt = new Date();
		// The name is a fixed prefix plus the current milliseconds, so two reports differ only in
		// the millisecond part.
		final String timestamp = "a" + "20091231" + "_" + System.currentTimeMillis();
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		StringBuffer sb = new StringBuffer();
		sb.append(stacktrace + "\n");
		sb.append("\n FAILED TIME = " + dt);
		sb.append("\n ANDROID_ID = " + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
		sb.append("\n VERSION.SDK = " + Build.VERSION.SDK);
		sb.append("\n BOARD = " + Build.BOARD);
		sb.append("\n BRAND = " + Build.BRAND);
		sb.append("\n CPU_ABI = " + Build.CPU_ABI);
		sb.append("\n DEVICE = " + Build.DEVICE);
		sb.append("\n DISPLAY = " + Build.DISPLAY);
		sb.append("\n FINGERPRINT = " + Build.FINGERPRINT);
		sb.append("\n HOST = " + Build.HOST);
		sb.append("\n ID = " + Build.ID);
		sb.append("\n MANUFACTURER = " + Build.MANUFACTURER);
		sb.append("\n MODEL = " + Build.MODEL);
		sb.append("\n PRODUCT = " + Build.PRODUCT);
		sb.append("\n TAGS = " + Build.TAGS);
		sb.append("\n TIME = " + new Date(Build.TIME));
		sb.append("\n TYPE = " + Build.TYPE);
		sb.append("\n USER = " + Build.USER);
		sb.append("\n ");
		printWriter.close();
		String filename = timestamp + ".stacktrace";
		writeToFile(sb.toString(), filename);

		if (url != null) {
			// The upload runs synchronously on the crashing thread. The default handler is reached
			// once execute returns or throws.
			sendToServer(sb.toString(), filename);
		}

		// Delegating lets the platform finish the crash as it would without this handler.
		defaultUEH.uncaughtException(t, e);
	}

	/**
	 * Writes the report to localPath/filename. Failures are printed and otherwise ignored.
	 */
	private void writeToFile(String stacktrace, String filename) {
		try {
			BufferedWriter bos = new BufferedWriter(new FileWriter(localPath + "/" + filename));
			bos.write(stacktrace);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts filename and stacktrace as a UTF-8 form. Any failure is printed and swallowed.
	 */
	private void sendToServer(String stacktrace, String filename) {
		System.out.println("sendToServer...");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("filename", filename));
		nvps.add(new BasicNameValuePair("stacktrace", stacktrace));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			httpClient.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
