package com.hz.jiukuaijiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.mobclick.android.MobclickAgent;
import com.sun.net.httpserver.HttpServer;

import dealserver.DealsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the screen tests share: the deals server stand-in, a fresh process, and the app's starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
	private static HttpServer server, gate;
	/** The data requests that reached the hold. */
	static final AtomicInteger asked = new AtomicInteger();

	@Before
	public void freshProcess() throws Exception {
		serve("stubs/deals.json");
		ReflectionHelpers.setStaticField(HomeActivity.class, "isExit", false);
		ReflectionHelpers.setStaticField(HomeActivity.class, "hasTask", false);
		ReflectionHelpers.setStaticField(HomeActivity.class, "Mark_Index_List", 0);
		MobclickAgent.setUpdateListener(null);
		MobclickAgent.updateStatus = 1;
	}

	/** Lets the pictures in flight arrive: a download whose answer is lost stays pending for its url. */
	@After
	public void stopServer() throws Exception {
		waitFor(() -> UrlImageViewHelper.getPendingDownloads() == 0);
		server.stop(0);
		if (gate != null) {
			gate.stop(0);
			gate = null;
		}
	}

	static void serve(String dataFile) throws Exception {
		if (server != null) {
			server.stop(0);
		}
		server = DealsServer.start(dataFile);
	}

	/** Serves the given data instead of the shipped file. */
	static void serveJson(String json) throws Exception {
		File file = File.createTempFile("deals", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
		serve(file.getPath());
	}

	/** Holds the server's data answers, as a slow network would, until the latch counts down. */
	static CountDownLatch hold() throws IOException {
		CountDownLatch answers = new CountDownLatch(1);
		Proxy deals = new Proxy(Proxy.Type.HTTP, server.getAddress());
		asked.set(0);
		gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gate.setExecutor(Executors.newCachedThreadPool());
		gate.createContext("/", exchange -> {
			try {
				if (!exchange.getRequestURI().getPath().endsWith(".jpg")) {
					asked.incrementAndGet();
					answers.await(10, TimeUnit.SECONDS);
				}
				byte[] body = exchange.getRequestURI().toURL().openConnection(deals).getInputStream().readAllBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		gate.start();
		System.setProperty("http.proxyPort", String.valueOf(gate.getAddress().getPort()));
		return answers;
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main looper, while the app's worker threads go on, until done or about 5 s. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(50);
		}
		return done.getAsBoolean();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** HomeActivity from the manifest's launcher intent. */
	static HomeActivity home() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return (HomeActivity) start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** HomeActivity from the launcher intent, once its deals came back. */
	static HomeActivity launch() throws Exception {
		HomeActivity home = home();
		waitFor(() -> HomeActivity.mGallery.getAdapter() != null);
		return home;
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that the given one started last, started from its intent. */
	static Activity next(Activity from) throws Exception {
		return start(shadowOf(from).getNextStartedActivity());
	}
}
