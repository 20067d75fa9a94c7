/*
 * Hosts a two-page ViewPager with the song index and the about page, a tab indicator over it and a
 * banner ad. The options menu drives a favourites chooser, a refresh that sends the user back
 * through the splash screen, an about dialog and exit, while Back asks for confirmation first.
 * Choosing a favourite runs a MediaTask, which sets the player's current track from the chosen
 * index and then starts the player activity, with a progress dialog shown while it works.
 */
package com.zenbeza.fairuzen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.zenbeza.fairuzen.db.FaivorteDataSource;
import com.zenbeza.fairuzen.db.TracksDataSource;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

public class MainActivity extends FragmentActivity implements AdListener {
	/**
	 * The length of this array sets the page count and its entries become the tab titles, so a
	 * third entry adds a page that getItem fills with an empty Fragment.
	 */
	public static final String[] CONTENT = new String[] { "  Songs Index ",
			"  About App  " };

	Activity activity;

	ViewPager mPager;
	PageIndicator mIndicator;
	private AdView adView;
	NewsFragment newsFrg;
	AboutFragment aboutFrg;
  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.simple_tabs);

		// The indicator reads its tab titles from the pager's adapter, so the adapter is set on
		// the pager before setViewPager is called.
		TestFragmentAdapter mAdapter = new TestFragmentAdapter(
				getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// Kept so MediaTask can build its intent from inside the inner class.
		this.activity = this;
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator = indicator;
		mIndicator.setViewPager(mPager);

		adView = (AdView) this.findViewById(R.id.adView);
		adView.setAdListener(this);
		// The activity is its own ad listener, but every callback below is empty, so a loaded or
		// failed ad changes nothing on this screen.
		adView.loadAd(new AdRequest());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	public void trigerFaviroteMenu() {

		// The list shows the static favMedia array, and the tapped row index is passed unchanged
		// to MediaTask as the track position.
		AlertDialog favDialog = new AlertDialog.Builder(this)
				.setTitle("Please, Choose the song to play it. ")
				.setItems(FaivorteDataSource.favMedia,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MediaTask favTask = new MediaTask(which);
								favTask.execute();
							}
						}).create();

		favDialog.show();

	}
	
	public class MediaTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progress;
		/**
		 * The default of 1 never applies, because the only constructor overwrites pos.
		 */
		int pos = 1;

		public MediaTask(int position) {
			pos = position;
		}

		/**
		 * doInBackground returns true on every path, so success is always true here and only the
		 * dialog is dismissed.
		 */
		protected void onPostExecute(final Boolean success) {
			progress.dismiss();
		}

		protected void onPreExecute() {

			// The last argument makes the dialog cancelable, so Back can close it while the task
			// keeps running.
			progress = ProgressDialog.show(MainActivity.this,
					"", " Procesing, Please wait ..", true, true);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				 
				// Track info is set before the player activity is started, so it can find the
				// chosen track when it opens; any exception is caught and ignored, and the result
				// is still true.
				MediaPlayerActivity.initCurrentTrackInfo(pos,true);
				
				Intent intent = new Intent(activity, MediaPlayerActivity.class);
				startActivity(intent);
 				 
			} catch (Exception ex) {
				
			}

			return true;
		}

	}
	public void filltracks(int pos) {
		TracksDataSource tracksDataSource = new TracksDataSource(this);
		// The data source is opened before the query and closed right after it, so no connection
		// stays open once this returns.
		tracksDataSource.open();
		tracksDataSource.getAllTracks();

		tracksDataSource.close();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.faivorte:

			trigerFaviroteMenu();
			return true;

		case R.id.refresh:

			// Setting this flag before starting Splash makes its onCreate download fresh data even
			// when its update check would not ask for one; finish removes this screen from the
			// back stack.
			Splash.isFromUpdate = true;
			Intent intent1 = new Intent(this, Splash.class);
			startActivity(intent1);
			finish();
			return true;

		case R.id.exit:

			finish();
			return true;

		case R.id.aboutus:

			// A dialog whose only button, OK, just closes it.
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("\u0650About Company")
					.setMessage(
							"For More Information, Please Visit Our Web Site: \n www.company.example "
									+ "\nor Email us: \n info@company.example")
					.setNegativeButton("OK", null).show();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void confirmExit() {

		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Exit confirmation")
				.setMessage("Are you sure you want to exit")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();

							}

						}).setNegativeButton("No", null).show();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		final boolean result;

		// Back opens the exit confirmation instead of closing the activity at once; all other keys
		// keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
	 * position yet, so newsFrg and aboutFrg are set only on the first creation of each page.
	 */
	class TestFragmentAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
 
		@Override
		public Fragment getItem(int position) {
			Fragment newFrg = null;

			if (position == 0) {
				newsFrg = new NewsFragment();
				newFrg = newsFrg;

			} else if (position == 1) {
				aboutFrg = new AboutFragment();
				newFrg = aboutFrg;

			} else {
				newFrg = new Fragment();
			}
			return newFrg;
		}

		public TestFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT; for example, position 3 with two entries
			// gives index 1, "  ABOUT APP  ", spaces included.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getIconResId(int index) {
			// Zero means the tabs show no icon.
			return 0;
		}

		private int mCount = CONTENT.length;

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		/**
		 * Only counts from 1 to 10 are stored and announced; 0 or 11 is ignored.
		 */
		public void setCount(int count) {
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * None of the ad callbacks does anything; they exist only to fulfil AdListener.
	 */
	@Override
	public void onDismissScreen(Ad arg0) {

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

	}

	@Override
	public void onLeaveApplication(Ad arg0) {

	}

	@Override
	public void onPresentScreen(Ad arg0) {

	}

	@Override
	public void onReceiveAd(Ad arg0) {

	}
}
