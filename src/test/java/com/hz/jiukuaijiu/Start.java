/*
 * Runs the app to look at rather than to check. It starts the deals server with the file named by
 * the deals system property, or the shipped data by default, and launches HomeActivity on a 360 ×
 * 640 dp screen with native graphics. It then waits for the data and pictures, prints every
 * visible non-empty text, and saves the drawn window as target/home.png.
 */
package com.hz.jiukuaijiu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dealserver.DealsServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the deals server stand-in, then HomeActivity from the launcher
 * intent under Robolectric; prints the texts on screen and writes target/<screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
	@Test
	public void start() throws Exception {
		DealsServer.start(System.getProperty("deals", "stubs/deals.json"));
		Context app = RuntimeEnvironment.getApplication();
		// A fixed device id, so yijia_url is built with a known app_oid.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		HomeActivity home = Screens.home();
		View kaichang = home.findViewById(R.id.kaichang);
		// The wait is not asserted, so after about 5 s the shot is taken as things stand; waiting
		// until no downloads are pending lets the pictures appear in it.
		Screens.waitFor(() -> kaichang.getVisibility() == View.GONE && UrlImageViewHelper.getPendingDownloads() == 0);
		View root = home.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's laid-out size, which the qualifiers above fix.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// FileOutputStream needs target/ to exist; it fails rather than creating the directory.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/home.png");
	}

	/**
	 * Walks the tree depth first and prints each TextView's non-empty text; a view that is not
	 * VISIBLE is skipped together with all of its children, since none of them is drawn.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
