/*
 * Checks Splash, the launch screen that either downloads the song catalogue or loads the cached
 * one before opening MainActivity. Tests vary what the server gives, stopping it, swapping its
 * songs or replacing it with a broken one, then look at which titles end up in
 * TracksDataSource.media and whether MySQLiteHelper's update marker has been written.
 */
package com.zenbeza.fairuzen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;
import com.zenbeza.fairuzen.db.FaivorteDataSource;
import com.zenbeza.fairuzen.db.MySQLiteHelper;
import com.zenbeza.fairuzen.db.TracksDataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.Start;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends Launch {

	/**
	 * The served titles in name order, which is also the order they are stored and read back.
	 */
	private static final String[] SONGS = { "Evening", "Morning", "Night" };
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartStoresTheCatalogueInItsOrderAndOpensMainScreen() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertTrue(Start.next() instanceof MainActivity);
		// While working, Splash shows this status text.
		assertEquals("Preparing Sound Files", text(splash, R.id.load_status));
		TracksDataSource tracks = new TracksDataSource(app);
		tracks.open();
		assertArrayEquals(SONGS, tracks.getAllTracks());
		// Track ids follow catalogue order from 0, so the URL at index 1 is Morning's.
		assertArrayEquals(new int[] { 0, 1, 2 }, TracksDataSource.trackID);
		assertEquals("http://apps.company.example/songs/Morning.wav", TracksDataSource.urls[1]);
		// A successful first download writes the marker, so later starts use the cache.
		assertFalse(new MySQLiteHelper(app).isUpdateRequiredforEStory());
	}

	@Test
	public void laterStartLoadsTheCacheAndWaitsTwoSeconds() throws Exception {
		main();
		FaivorteDataSource favorites = new FaivorteDataSource(app);
		favorites.open();
		favorites.insertFaviroteTrack("Night", TracksDataSource.urls[2], 2);
		favorites.close();
		// The server now offers another song; the cached list must win because no update is
		// required.
		serveSongs("Other");
		// Clearing the static list shows the titles come back from the database, not from memory.
		TracksDataSource.media = new String[0];
		Robolectric.buildActivity(Splash.class).setup();
		// 1900 ms is just under the two-second wait, so no activity has been started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(Start.next() instanceof MainActivity);
		assertArrayEquals(SONGS, TracksDataSource.media);
		assertArrayEquals(new String[] { "Night" }, FaivorteDataSource.favMedia);
	}

	@Test
	public void backAsksForCancellationAndYesMovesOnToMainScreen() throws Exception {
		main();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Confirming Cancellation starts MainActivity at once and finishes Splash.
		answer("Cancellation", AlertDialog.BUTTON_POSITIVE);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// After the cancel, the two-second timer starts no second MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(app).getNextStartedActivity());
		List<Runnable> download = new ArrayList<>();
		// Background tasks are collected instead of run, so the download can be finished after
		// cancelling.
		ShadowPausedAsyncTask.overrideExecutor(download::add);
		Splash.isFromUpdate = true;
		Robolectric.buildActivity(Splash.class).setup().get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		answer("Cancellation", AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(app).getNextStartedActivity() != null);
		// The held download runs only now; once it completes, no further MainActivity may be
		// started.
		download.get(0).run();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noCatalogueKeepsTheCachedListAndIsRetried() throws Exception {
		// With the server down the catalogue request fails, the client returns an empty array, and
		// the main screen still opens with no titles.
		server.stop();
		assertTrue(main() != null);
		assertEquals(0, TracksDataSource.media.length);
		// The marker stays unwritten after the failure, so the next start downloads again.
		assertTrue(new MySQLiteHelper(app).isUpdateRequiredforEStory());
		server = Start.serve(new File("stubs/songs"));
		main();
		server.stop();
		// A forced update with the server stopped again keeps the list stored by the previous
		// start.
		Splash.isFromUpdate = true;
		main();
		assertArrayEquals(SONGS, TracksDataSource.media);
	}

	@Test
	public void malformedCatalogueKeepsTheCachedListAndMovesOn() throws Exception {
		main();
		HttpServer malformed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		malformed.createContext("/", exchange -> {
			// The declared length, 7, matches the 7 bytes sent: the start of a JSON array cut off
			// mid-object.
			exchange.sendResponseHeaders(200, 7);
			exchange.getResponseBody().write("[{\"id\":".getBytes());
			exchange.close();
		});
		malformed.start();
		// The proxy port now points at the broken server, so the forced update reads the cut-off
		// body.
		System.setProperty("http.proxyPort", String.valueOf(malformed.getAddress().getPort()));
		Splash.isFromUpdate = true;
		assertTrue(main() != null);
		malformed.stop(0);
		assertArrayEquals(SONGS, TracksDataSource.media);
	}
}
