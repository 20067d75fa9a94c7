/*
 * Tests the player screen opened from the Songs Index: playback and its time labels, the transport
 * buttons, repeat and shuffle, favourites, download and share, resuming a saved position, phone
 * calls and streams that fail to load. Robolectric's ShadowMediaPlayer plays no sound; idling the
 * main looper for a span of time advances playback, so play(ms) stands for listening that long.
 * mediaPlayer reads the activity's private player by reflection, so its state, position and data
 * source can be checked directly.
 */
package com.zenbeza.fairuzen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.zenbeza.fairuzen.db.FaivorteDataSource;
import com.zenbeza.fairuzen.helperclasses.MediaPlayerHolderValues;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.Start;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest extends Launch {

	private static void click(MediaPlayerActivity player, int id) {
		player.findViewById(id).performClick();
	}

	/**
	 * Advances the main looper's clock by this many milliseconds, which runs playback and any
	 * timed UI updates due in that span.
	 */
	private static void play(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The path a finished download must be written to; tests read it back or create it to fake a
	 * completed download.
	 */
	private static File downloaded(String song) {
		return new File(Environment.getExternalStorageDirectory(), "Tunecraft/FairuzEN/" + song + ".wav");
	}

	@Test
	public void opensOnTheChosenSongPlayingItWithItsTimesAndNotification() throws Exception {
		MediaPlayerActivity player = player(1);
		assertEquals("Morning", text(player, R.id.songTitle));
		MediaPlayer mediaPlayer = mediaPlayer(player);
		assertTrue(mediaPlayer.isPlaying());
		// The stream address is the catalogue's path for Morning, built from the host name the app
		// asked for.
		assertEquals(DataSource.toDataSource("http://apps.company.example/songs/Morning.wav"), shadowOf(mediaPlayer).getDataSource());
		play(2000);
		// The seek bar's range is the song's length in milliseconds, 30 s here, which the total
		// label shows as 00:00:30.
		assertEquals(30000, ((SeekBar) player.findViewById(R.id.songProgressBar)).getMax());
		assertTrue(((SeekBar) player.findViewById(R.id.songProgressBar)).getProgress() >= 1000);
		assertEquals("00:00:02", text(player, R.id.songCurrentDurationLabel));
		assertEquals("00:00:30", text(player, R.id.songTotalDurationLabel));
		NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
		// The player posts notification id 1 while playing; Back then removes every notification.
		assertEquals("Fairuz Songs", shadowOf(notifications).getNotification(1).tickerText.toString());
		player.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void timesShowHoursMinutesAndSeconds() throws Exception {
		// A length of 3725000 ms is 3725 s: 3600 s make one hour and 125 s make 2 min 5 s, hence
		// 01:02:05.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3725000, 0));
		assertEquals("01:02:05", text(player(0), R.id.songTotalDurationLabel));
	}

	@Test
	public void playPauseTogglesPlaybackAndItsImage() throws Exception {
		MediaPlayerActivity player = player(0);
		ImageButton button = (ImageButton) player.findViewById(R.id.btnPlay);
		// While playing, the button shows the pause image; each click swaps both the playback
		// state and the image.
		assertEquals(R.drawable.btn_pause, image(button));
		click(player, R.id.btnPlay);
		assertFalse(mediaPlayer(player).isPlaying());
		assertEquals(R.drawable.btn_play, image(button));
		click(player, R.id.btnPlay);
		assertTrue(mediaPlayer(player).isPlaying());
		assertEquals(R.drawable.btn_pause, image(button));
	}

	@Test
	public void nextAndPreviousWrapBetweenOneAndTheLastSong() throws Exception {
		MediaPlayerActivity player = player(0);
		// From Evening at position 0, Next gives Morning and then Night; the third Next wraps to
		// position 1, Morning, not to 0.
		click(player, R.id.btnNext);
		assertEquals("Morning", text(player, R.id.songTitle));
		click(player, R.id.btnNext);
		click(player, R.id.btnNext);
		assertEquals("Morning", text(player, R.id.songTitle));
		// Previous from position 1 wraps to the last song, Night, and the player is reloaded with
		// that song's address.
		click(player, R.id.btnPrevious);
		assertEquals("Night", text(player, R.id.songTitle));
		assertEquals(DataSource.toDataSource("http://apps.company.example/songs/Night.wav"), shadowOf(mediaPlayer(player)).getDataSource());
	}

	@Test
	public void forwardAndBackwardJumpFiveSecondsAndTheSeekBarSeeks() throws Exception {
		MediaPlayerActivity player = player(0);
		play(2000);
		// About 2000 ms in, Forward adds 5000; two Backward clicks then take that to 2000 and then
		// to 0, since a jump below the start stops at 0.
		int position = mediaPlayer(player).getCurrentPosition();
		click(player, R.id.btnForward);
		idle();
		assertEquals(position + 5000, mediaPlayer(player).getCurrentPosition());
		click(player, R.id.btnBackward);
		idle();
		click(player, R.id.btnBackward);
		idle();
		assertEquals(0, mediaPlayer(player).getCurrentPosition());
		// Only a change made by the user (third argument true) seeks the player; the one with
		// false below leaves it at 12000.
		player.onProgressChanged(null, 12000, true);
		idle();
		assertEquals(12000, mediaPlayer(player).getCurrentPosition());
		player.onProgressChanged(null, 20000, false);
		assertEquals(12000, mediaPlayer(player).getCurrentPosition());
	}

	@Test
	public void repeatAndShuffleExcludeEachOtherAndChooseWhatPlaysAtTheEnd() throws Exception {
		MediaPlayerActivity player = player(1);
		// Repeat lights its button; when Morning ends after its 30 s it plays again, on a new
		// MediaPlayer instance.
		click(player, R.id.btnRepeat);
		assertEquals(R.drawable.btn_repeat_focused, image((ImageButton) player.findViewById(R.id.btnRepeat)));
		MediaPlayer first = mediaPlayer(player);
		play(30000);
		assertEquals("Morning", text(player, R.id.songTitle));
		assertNotSame(first, mediaPlayer(player));
		// Turning shuffle on lights its button and turns repeat off, so the two never stay on
		// together.
		click(player, R.id.btnShuffle);
		assertEquals(R.drawable.btn_shuffle_focused, image((ImageButton) player.findViewById(R.id.btnShuffle)));
		assertEquals(R.drawable.btn_repeat, image((ImageButton) player.findViewById(R.id.btnRepeat)));
		play(30000);
		assertTrue(mediaPlayer(player).isPlaying());
		// Shuffle off again; whichever song is current, the next one in list order follows when it
		// ends.
		click(player, R.id.btnShuffle);
		String shuffled = text(player, R.id.songTitle);
		play(30000);
		// Maps the current song's index to the one that follows it, with Night wrapping to Morning
		// as Next does: shuffled Evening at index 0 is followed by Morning.
		String[] next = { "Morning", "Night", "Morning" };
		assertEquals(next[Arrays.asList("Evening", "Morning", "Night").indexOf(shuffled)], text(player, R.id.songTitle));
	}

	@Test
	public void favouriteAddsAndRemovesTheSongAndLightsItsButton() throws Exception {
		MediaPlayerActivity player = player(1);
		ImageButton button = (ImageButton) player.findViewById(R.id.btnfaivorte);
		assertEquals(R.drawable.btn_favoirte, image(button));
		click(player, R.id.btnfaivorte);
		assertEquals("The song has been Added to the favourite menu", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_favoirte_focused, image(button));
		// The static favourite id array is refreshed after each change; Morning has track id 1.
		assertArrayEquals(new int[] { 1 }, FaivorteDataSource.favTrackID);
		// A fresh player instance reads the favourite state of the current song again and still
		// shows it lit.
		MediaPlayerActivity again = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
		assertEquals(R.drawable.btn_favoirte_focused, image((ImageButton) again.findViewById(R.id.btnfaivorte)));
		click(player, R.id.btnfaivorte);
		assertEquals("The song has been deleted from the favourite menu", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_favoirte, image(button));
		assertEquals(0, FaivorteDataSource.favTrackID.length);
		// Morning is re-added, then Next moves to Night, which is not a favourite; adding Night
		// and going back shows Morning still lit.
		click(player, R.id.btnfaivorte);
		click(player, R.id.btnNext);
		assertEquals(R.drawable.btn_favoirte, image(button));
		click(player, R.id.btnfaivorte);
		assertEquals("The song has been Added to the favourite menu", ShadowToast.getTextOfLatestToast());
		click(player, R.id.btnPrevious);
		assertEquals(R.drawable.btn_favoirte_focused, image(button));
	}

	@Test
	public void downloadAfterConfirmationLandsTheFileAndTheSongThenPlaysFromIt() throws Exception {
		MediaPlayerActivity player = player(1);
		click(player, R.id.btndownload);
		// Download asks for confirmation first; the positive button starts it, and its progress
		// dialog is the latest dialog.
		answer("Download Confirmation", AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The download counts as done once its progress dialog has closed.
		Start.run(() -> !progress.isShowing());
		// The saved file must hold the served bytes exactly.
		assertArrayEquals(Files.readAllBytes(new File("stubs/songs/Morning.wav").toPath()), Files.readAllBytes(downloaded("Morning").toPath()));
		// Next and Previous reload Morning; with a local copy present it plays from the file path
		// and says so in a toast.
		click(player, R.id.btnNext);
		click(player, R.id.btnPrevious);
		assertEquals("The file is playing from the local SDcard", ShadowToast.getTextOfLatestToast());
		assertEquals(DataSource.toDataSource(downloaded("Morning").getAbsolutePath()), shadowOf(mediaPlayer(player)).getDataSource());
	}

	@Test
	public void aDroppedDownloadLeavesNoFile() throws Exception {
		MediaPlayerActivity player = player(1);
		// A local socket on a free port that answers any request with a 200 promising 5000 bytes,
		// sends only 10, waits 500 ms and resets the connection.
		ServerSocket dropping = new ServerSocket(0);
		new Thread(() -> {
			try {
				while (true) {
					Socket socket = dropping.accept();
					socket.getInputStream().read(new byte[8192]);
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n0123456789".getBytes());
					Thread.sleep(500);
					// Linger on with a zero timeout makes close reset the connection rather than
					// end it normally, so the reader sees a failure, not a short body.
					socket.setSoLinger(true, 0);
					socket.close();
				}
			} catch (Exception closed) {
			}
		}).start();
		// The app's HTTP requests go through the proxy port, so the download reaches the dropping
		// socket instead of SongServer.
		System.setProperty("http.proxyPort", String.valueOf(dropping.getLocalPort()));
		click(player, R.id.btndownload);
		answer("Download Confirmation", AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Start.run(() -> !progress.isShowing());
		dropping.close();
		// After the broken transfer no partial file may remain at the download path.
		assertFalse(downloaded("Morning").exists());
	}

	@Test
	public void shareSendsTheDownloadedFileOrElseTheStoreLink() throws Exception {
		MediaPlayerActivity player = player(1);
		// The share button opens a chooser whose wrapped intent is read from EXTRA_INTENT.
		click(player, R.id.btnPlaylist);
		Intent text = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", text.getType());
		// Without a downloaded copy only the store link is shared as text, with a toast saying
		// why.
		assertEquals("https://play.google.com/store/apps/details?id=YOUR_APP_ID", text.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("You must download the file first before you can share it", ShadowToast.getTextOfLatestToast());
		// Copying the file to the download path is enough for the next share to attach it as a
		// stream.
		Files.copy(new File("stubs/songs/Morning.wav").toPath(), downloaded("Morning").toPath());
		click(player, R.id.btnPlaylist);
		Intent file = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(downloaded("Morning")), file.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backSavesThePositionAndReopeningOffersToContinue() throws Exception {
		MediaPlayerActivity player = player(1);
		// About 3000 ms played before Back, which finishes the player and keeps its position.
		play(3000);
		player.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(player.isFinishing());
		player = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
		// Reopening asks to continue; yes seeks to the saved position, which is at least 3000 ms,
		// within 100 ms.
		answer("Continuing Playing", AlertDialog.BUTTON_POSITIVE);
		idle();
		assertTrue(MediaPlayerHolderValues.lastSeekPosition >= 3000);
		assertEquals(MediaPlayerHolderValues.lastSeekPosition, mediaPlayer(player).getCurrentPosition(), 100);
		player.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		player = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
		// No starts the song from the beginning, again within 100 ms.
		answer("Continuing Playing", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, mediaPlayer(player).getCurrentPosition(), 100);
	}

	@Test
	public void aCallPausesPlaybackAndTheIdleLinePlaysAgain() throws Exception {
		MediaPlayerActivity player = player(0);
		TelephonyManager telephony = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses playback, and the idle state after it starts it again.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(mediaPlayer(player).isPlaying());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(mediaPlayer(player).isPlaying());
	}

	@Test
	public void returningToThePlayerKeepsItsPlaybackAndClosingItStopsListeningForCalls() throws Exception {
		// main() loads the track list the player reads before track 1 is chosen.
		main();
		MediaPlayerActivity.initCurrentTrackInfo(1, false);
		ActivityController<MediaPlayerActivity> controller = Robolectric.buildActivity(MediaPlayerActivity.class).setup();
		TelephonyManager telephony = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
		// The listener registered at creation is kept to check that resuming registers no other
		// one.
		PhoneStateListener listener = shadowOf(telephony).getListener();
		// Stopping and restarting keeps a playing song playing; after the user pauses it, the same
		// cycle leaves it paused.
		controller.pause().stop().restart().start().resume();
		assertTrue(mediaPlayer(controller.get()).isPlaying());
		click(controller.get(), R.id.btnPlay);
		controller.pause().stop().restart().start().resume();
		assertFalse(mediaPlayer(controller.get()).isPlaying());
		assertSame(listener, shadowOf(telephony).getListener());
		controller.pause().stop().destroy();
		// Destroying the activity stops its phone-state listening, leaving the event flags at
		// LISTEN_NONE.
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
	}

	@Test
	public void aStreamThatCannotBeReadTellsAndReleasesThePlayer() throws Exception {
		// Setting this address as data source throws, so the player must show the error dialog and
		// set its player field to null.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://apps.company.example/songs/Morning.wav"), new IOException("unreadable"));
		MediaPlayerActivity player = player(1);
		assertEquals("You can't listen to: Morning\n Please make sure you have valid internet connection",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(mediaPlayer(player));
	}

	@Test
	public void offlineWithoutLocalCopyTellsAndPlaysNothing() throws Exception {
		MainActivity main = main();
		// With no active network and no local copy of Morning, the player shows the same message
		// and creates no player.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MediaPlayerActivity.initCurrentTrackInfo(1, false);
		main.startActivity(new Intent(main, MediaPlayerActivity.class));
		MediaPlayerActivity player = Start.next();
		assertEquals("You can't listen to: Morning\n Please make sure you have valid internet connection",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(mediaPlayer(player));
	}
}
