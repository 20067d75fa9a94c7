/*
 * Checks the three database classes on their own, without any activity: the update marker in
 * MySQLiteHelper, favourites kept by track id in FaivorteDataSource, and tracks in
 * TracksDataSource with their ids, addresses and category.
 */
package com.zenbeza.fairuzen.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void updateIsRequiredUntilTheMarkerIsWritten() {
		MySQLiteHelper helper = new MySQLiteHelper(app);
		// A new database has no marker, so an update is required until changeLastUpdate writes it.
		assertTrue(helper.isUpdateRequiredforEStory());
		helper.changeLastUpdate();
		assertFalse(helper.isUpdateRequiredforEStory());
	}

	@Test
	public void favouritesAreAddedFoundAndRemovedByTrackId() {
		FaivorteDataSource favorites = new FaivorteDataSource(app);
		favorites.open();
		favorites.insertFaviroteTrack("Night", "http://host/songs/Night.wav", 2);
		assertTrue(favorites.isFavoriteItemExist(2));
		assertFalse(favorites.isFavoriteItemExist(1));
		assertTrue(favorites.isFavoriteUrlExist("http://host/songs/Night.wav"));
		// A null address is reported as absent rather than matched.
		assertFalse(favorites.isFavoriteUrlExist(null));
		assertArrayEquals(new String[] { "Night" }, favorites.getAllFavorites());
		assertArrayEquals(new int[] { 2 }, FaivorteDataSource.favTrackID);
		// Delete returns whether a row was removed, so a second delete of id 2 gives false.
		assertTrue(favorites.deleteFavoriteItem(2));
		assertFalse(favorites.deleteFavoriteItem(2));
		assertEquals(0, favorites.getAllFavorites().length);
		favorites.close();
	}

	@Test
	public void tracksKeepTheirInsertOrderIdsAndCategoryUntilTruncated() {
		TracksDataSource tracks = new TracksDataSource(app);
		tracks.open();
		// Tracks read back in insert order with their ids; the category string "28" is read back
		// as the number 28.
		tracks.insertTrack("Night", "http://host/songs/Night.wav", "28", 0);
		tracks.insertTrack("Evening", "http://host/songs/Evening.wav", "28", 1);
		assertArrayEquals(new String[] { "Night", "Evening" }, tracks.getAllTracks());
		assertArrayEquals(new int[] { 0, 1 }, TracksDataSource.trackID);
		assertEquals("http://host/songs/Evening.wav", TracksDataSource.urls[1]);
		assertEquals(28, tracks.getCategory(1));
		// An id with no stored track gives -1.
		assertEquals(-1, tracks.getCategory(5));
		tracks.truncateTracks();
		// Opened again after truncating before the empty table is read.
		tracks.open();
		assertEquals(0, tracks.getAllTracks().length);
		tracks.close();
	}
}
