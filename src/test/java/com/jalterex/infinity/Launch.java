package com.jalterex.infinity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.ServiceStub;

/**
 * The start example: Robolectric is the host. It mounts the SD card, starts the stand-in of
 * stubs/, starts the browser, opens -Durl=... if given, prints the current tab's URL and saves
 * a screenshot to target/screenshot.png. Run: mvn test -Dtest=Launch [-Durl=http://...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceStub stub = ServiceStub.start();
		try {
			NSPlus nsp = Robolectric.buildActivity(NSPlus.class).setup().get();
			String url = System.getProperty("url");
			if (url != null && url.length() > 0) {
				NSLoadUrl.loadUrl(nsp, com.jalterex.infinity.util.NSUtil.fixUrl(url), nsp.getWebview());
			}
			System.out.println("Current tab: " + nsp.getWebview().getUrl());
			View root = nsp.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/screenshot.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: target/screenshot.png");
		} finally {
			stub.stop();
		}
	}
}
