/*
 * Runs the updater end to end under Robolectric against a local UpdateServer whose jar carries
 * Version-Code 7, then checks FileDownloader, PayloadCodec and ApiResponse directly. setUp points
 * Update's static host list at that server and resets hostIndex and SDKUtil.done. Both are static
 * and would otherwise carry over from one test into the next. Each update test sets the appid,
 * creates an Update and polls through await until it reports done.
 */
package com.c3733.sdk.update;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.activity.SplashActivity;
import com.c3733.sdk.stub.UpdateServer;
import com.c3733.sdk.update.codec.PayloadCodec;
import com.c3733.sdk.update.http.ApiResponse;
import com.c3733.sdk.update.http.FileDownloader;
import com.c3733.sdk.update.http.HttpCallback;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.SDKUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private Application app;
	private UpdateServer server;
	private File core;

	@Before
	public void setUp() throws IOException {
		this.app = RuntimeEnvironment.getApplication();
		// Clients reporting sv below 7 are offered the jar URL, and those reporting sv 7 or more
		// get an empty data field.
		this.server = new UpdateServer(7);
		this.core = new File(DexLoader.getLibsDir(this.app), "core.jar");
		Update.hosts = new ArrayList<String>(Arrays.asList(this.server.address()));
		Update.hostIndex = 0;
		SDKUtil.done = false;
	}

	@After
	public void tearDown() {
		this.server.stop();
	}

	private Update update(String appid) {
		GameSDK.defaultSDK().getMetaData().appid = appid;
		return new Update(this.app);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 10 s. Idling the main looper on each pass runs main-thread callbacks
		// posted in the meantime, which a condition may depend on.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void downloadsNewerCoreOnceThenKeepsIt() throws Exception {
		// No core.jar exists yet, so the check is expected to report sv 0 and receive the jar.
		Update first = update("1001");
		await(() -> first.done);
		assertEquals("1001", this.server.checks.get(0).getString("a"));
		assertEquals(0, this.server.checks.get(0).getInt("sv"));
		assertArrayEquals(this.server.jar, Files.readAllBytes(this.core.toPath()));
		assertTrue(SDKUtil.done);

		// Reset so the second Update starts again at the single host.
		Update.hostIndex = 0;
		Update second = update("1001");
		await(() -> second.done);
		// The saved jar now reports 7, matching the server, so no second download happens.
		assertEquals(7, this.server.checks.get(1).getInt("sv"));
		assertEquals(1, this.server.downloads);
	}

	@Test
	public void stalledDownloadStillEndsUpdate() throws Exception {
		// The server sends the jar's headers and then blocks, so the update must end without a
		// complete core.jar.
		this.server.stall = new CountDownLatch(1);
		try {
			Update update = update("1001");
			await(() -> update.done);
			assertEquals(1, this.server.downloads);
			assertFalse(this.core.exists());
		} finally {
			// Unblocks the server's handler thread however the test ends.
			this.server.stall.countDown();
		}
	}

	@Test
	public void refusedCheckEndsUpdateWithoutDownload() throws Exception {
		// An empty appid makes the server answer with code 0.
		Update update = update("");
		await(() -> update.done);
		assertEquals("", this.server.checks.get(0).getString("a"));
		assertEquals(0, this.server.downloads);
		assertFalse(this.core.exists());
	}

	@Test
	public void failsOverToNextHost() throws Exception {
		// Binding port 0 and then closing the socket leaves a port with nothing listening, so the
		// first host refuses the connection.
		ServerSocket socket = new ServerSocket(0);
		String refusing = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The second host answers 200 with a body that is not a valid payload.
		broken.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("bad".getBytes());
			exchange.close();
		});
		broken.start();
		Update.hosts = new ArrayList<String>(Arrays.asList(refusing, "http://127.0.0.1:" + broken.getAddress().getPort(), this.server.address()));
		try {
			Update update = update("1001");
			await(() -> update.done);
			// All three hosts were tried in order, and only the last one received a decodable
			// check.
			assertEquals(3, Update.hostIndex);
			assertEquals(1, this.server.checks.size());
			assertArrayEquals(this.server.jar, Files.readAllBytes(this.core.toPath()));
		} finally {
			broken.stop(0);
		}
	}

	@Test
	public void endsAfterFiveSecondsAndIgnoresLateAnswer() throws Exception {
		// The check is held unanswered, so only the 5000 ms limit can end the update.
		this.server.hold = new CountDownLatch(1);
		Update update = update("1001");
		await(() -> this.server.checks.size() == 1);
		// 4999 ms of looper time is one short of the limit; the next 1 ms ends the update.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4999));
		assertFalse(update.done);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(update.done);
		assertTrue(SDKUtil.done);

		// The released late answer must only log the time-out and must start no download.
		this.server.hold.countDown();
		await(() -> ShadowLog.getLogsForTag("SdkUpdate").stream().anyMatch(log -> log.msg.equals("check sdk update time out")));
		assertEquals(0, this.server.downloads);
		assertFalse(this.core.exists());
	}

	@Test
	public void splashShowsUntilUpdateIsDone() throws Exception {
		Update update = update("");
		update.showSplash();
		Intent intent = shadowOf(this.app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		// SDKActivityUtil adds NEW_TASK so the Application context can start the activity.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).create().get();
		assertFalse(splash.isFinishing());
		await(() -> update.done);
		assertTrue(splash.isFinishing());
		// A splash created after done is set closes itself in onCreate.
		assertTrue(Robolectric.buildActivity(SplashActivity.class).create().get().isFinishing());

		GameSDK.defaultSDK().getMetaData().appid = "1001";
		// With SDKUtil.done already true, this showSplash is expected to start nothing on the
		// application.
		new Update(Robolectric.buildActivity(Activity.class).create().get()).showSplash();
		assertNull(shadowOf(this.app).getNextStartedActivity());
	}

	@Test
	public void fileDownloaderReportsFailureForNon200() throws Exception {
		boolean[] failed = {false};
		// Only /sdk/update.php and /core.jar are registered on the server, so this path gets a
		// 404.
		new FileDownloader(this.server.address() + "/missing.jar", this.core.getPath(), new HttpCallback() {
			@Override
			public void onFailure() {
				failed[0] = true;
			}

			@Override
			public void onResponse(ApiResponse response) {
				fail("downloaded a missing file");
			}
		}).start();
		await(() -> failed[0]);
		assertFalse(this.core.exists());
	}

	@Test
	public void payloadCodecRefusesBodyWithWrongDigest() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(baos);
		// Thirty-two zero bytes fill the digest slot, so the length check passes and the HMAC
		// comparison fails.
		gzip.write(new byte[32]);
		gzip.write("{\"code\":1}".getBytes("UTF-8"));
		gzip.close();
		try {
			PayloadCodec.decode(new ByteArrayInputStream(baos.toByteArray()), false, true);
			fail("accepted a body with a wrong digest");
		} catch (IOException expected) {
		}
	}

	@Test
	public void apiResponseReadsCodeDataAndValue() {
		ApiResponse response = new ApiResponse("{\"code\":1,\"msg\":\"ok\",\"data\":{\"jar_url\":\"http://host/core.jar\"}}");
		assertTrue(response.isSuccess());
		assertTrue(response.hasData());
		assertEquals("http://host/core.jar", response.optValue("jar_url"));
		// Non-JSON text must give a failed response, not an exception.
		assertFalse(new ApiResponse("<html>error</html>").isSuccess());
	}
}
