// Starts FairuzEN the way the phone does, at its launcher activity Splash, in Robolectric, its
// host here: SongServer serves the folder given as -Dsongs (stubs/songs by default), and
// MediaPlayer gets Robolectric's stand-in for the device. It runs the main looper and the app's
// background tasks, builds each activity that the app starts, and prints each screen's texts.
// Run: mvn test -Dtest=Start [-Dsongs=FOLDER]
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbeza.fairuzen.Splash;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		SongServer server = serve(new File(System.getProperty("songs", "stubs/songs")));
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		Activity main = next();
		show(splash);
		show(main);
		server.stop();
	}

	/** Serves the folder as the app's server, and gives MediaPlayer a 30 s track for any source. */
	public static SongServer serve(File folder) throws IOException {
		SongServer server = new SongServer(folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		return server;
	}

	/** Runs the main looper, its clock and the background tasks until done is true, for 20 s at most. */
	public static void run(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** Waits for the app to start an activity, then builds it from the intent that the app sent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next() throws Exception {
		final Intent[] started = new Intent[1];
		run(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, started[0]).setup().get();
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
