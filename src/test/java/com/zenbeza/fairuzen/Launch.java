package com.zenbeza.fairuzen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbeza.fairuzen.helperclasses.MediaPlayerHolderValues;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.SongServer;
import stubs.Start;

/** Starts the app at Splash against SongServer serving stubs/songs, the way Start does. */
public abstract class Launch {

	protected SongServer server;

	@Before
	public void serve() throws Exception {
		server = Start.serve(new File("stubs/songs"));
		// These statics outlive a test in the same JVM; resetting them keeps one test's refresh or
		// saved position out of the next.
		Splash.isFromUpdate = false;
		MediaPlayerHolderValues.needresumeing = false;
	}

	@After
	public void stop() {
		server.stop();
	}

	/** From now on serves a new folder of songs with these titles. */
	protected void serveSongs(String... titles) throws Exception {
		server.stop();
		// A fresh temp folder leaves stubs/songs untouched; each title becomes a copy of
		// Night.wav.
		File folder = Files.createTempDirectory("songs").toFile();
		for (String title : titles)
			Files.copy(new File("stubs/songs/Night.wav").toPath(), new File(folder, title + ".wav").toPath());
		server = Start.serve(folder);
	}

	/** Splash's start, up to the main screen that it opens. */
	protected MainActivity main() throws Exception {
		Robolectric.buildActivity(Splash.class).setup();
		return Start.next();
	}

	/** Taps the song at this position of the Songs Index; gives the player that opens. */
	protected MediaPlayerActivity player(int position) throws Exception {
		ListView list = (ListView) main().findViewById(android.R.id.list);
		// Positions count from 0 in Songs Index order.
		shadowOf(list).performItemClick(position);
		return Start.next();
	}

	protected static void idle() {
		// Runs the main looper's posted work now, so it is done before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Checks the latest dialog's title, then presses one of its buttons. */
	protected static void answer(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		// Idling afterwards lets whatever the button posted run before the caller checks.
		dialog.getButton(button).performClick();
		idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static int image(ImageView view) {
		// Gives the resource id the drawable came from, for comparing against R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	protected static MediaPlayer mediaPlayer(MediaPlayerActivity player) throws Exception {
		// Reads the private field by name, so renaming mMediaPlayer breaks every test that uses
		// this.
		Field field = MediaPlayerActivity.class.getDeclaredField("mMediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(player);
	}
}
