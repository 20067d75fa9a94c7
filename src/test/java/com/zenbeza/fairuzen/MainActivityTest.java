/*
 * Starts at Splash through Launch, so each test begins on a main screen built from the three songs
 * SongServer serves. It then checks the screen's tabs, its list, menu items, store links and exit
 * dialog by what the app does in response: the activity it starts, the dialog it shows or whether
 * it finishes.
 */
package com.zenbeza.fairuzen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbeza.fairuzen.db.FaivorteDataSource;
import com.zenbeza.fairuzen.db.TracksDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Start;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Launch {

	@Test
	public void twoTabsOverThePagerAndTheAdBanner() throws Exception {
		MainActivity main = main();
		// The indicator's first child holds one view per tab, so its child count is the number of
		// tabs.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		// The labels keep their padding spaces, so the comparison must match them exactly.
		assertEquals("  SONGS INDEX ", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("  ABOUT APP  ", ((TextView) tabs.getChildAt(1)).getText().toString());
		// Both pages of the pager must already be attached when the main screen has been set up.
		assertTrue(main.newsFrg.isAdded() && main.aboutFrg.isAdded());
		assertTrue(main.findViewById(R.id.adView).isShown());
	}

	@Test
	public void songsIndexListsTheTitlesAndATapOpensThatSong() throws Exception {
		ListView list = (ListView) main().findViewById(android.R.id.list);
		// Three titles, in the name order the server lists them: Evening, Morning, Night.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Morning", list.getAdapter().getItem(1));
		// Position 2 is Night, so the player that opens must be showing that title.
		shadowOf(list).performItemClick(2);
		MediaPlayerActivity player = Start.next();
		assertEquals("Night", text(player, R.id.songTitle));
	}

	@Test
	public void aboutAppButtonsOpenTheirStoreLinks() throws Exception {
		MainActivity main = main();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		main.findViewById(R.id.reviewimagebutton).performClick();
		Intent review = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.zenbeza.fairuzen", review.getDataString());
		main.findViewById(R.id.otherappimagebutton).performClick();
		assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper",
				shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void favouritesMenuListsThemAndOpensTheChosenOne() throws Exception {
		MainActivity main = main();
		FaivorteDataSource favorites = new FaivorteDataSource(main);
		favorites.open();
		favorites.insertFaviroteTrack("Night", TracksDataSource.urls[2], 2);
		// The return value is unused; the call reloads the static FaivorteDataSource arrays, which
		// DataSourcesTest shows getAllFavorites fills.
		favorites.getAllFavorites();
		favorites.close();
		shadowOf(main).clickMenuItem(R.id.faivorte);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists titles only; clicking item 0 must open the player on the favourite
		// stored with track id 2.
		assertArrayEquals(new CharSequence[] { "Night" }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(0);
		MediaPlayerActivity player = Start.next();
		assertEquals("Night", text(player, R.id.songTitle));
	}

	@Test
	public void refreshDownloadsAgainAndTheMainScreenComesBackWithTheNewList() throws Exception {
		MainActivity main = main();
		// Swapping the served folder before Refresh shows that the new list comes from a fresh
		// download, not from the cache.
		serveSongs("Fairuz");
		shadowOf(main).clickMenuItem(R.id.refresh);
		assertTrue(main.isFinishing());
		// Refresh runs through Splash again, and the activity started after Splash is the new main
		// screen.
		assertTrue(Start.next() instanceof Splash);
		ListView list = (ListView) Start.next().findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Fairuz", list.getAdapter().getItem(0));
	}

	@Test
	public void exitClosesTheMainScreen() throws Exception {
		MainActivity main = main();
		shadowOf(main).clickMenuItem(R.id.exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aboutUsShowsTheCompanyDialog() throws Exception {
		MainActivity main = main();
		shadowOf(main).clickMenuItem(R.id.aboutus);
		// The expected title keeps its leading escaped character, so the dialog's title must match
		// it exactly.
		assertEquals("\u0650About Company", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void backAsksToExitNoKeepsAndYesCloses() throws Exception {
		MainActivity main = main();
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		// Negative keeps the main screen open; the second Back is then answered positively and
		// finishes it.
		answer("Exit confirmation", AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		answer("Exit confirmation", AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
