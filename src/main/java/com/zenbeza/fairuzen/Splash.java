/*
 * Shows a splash screen that either downloads the track list from a remote JSON service into the
 * local tracks table or reloads the cached tracks and favourites, then finishes and normally opens
 * MainActivity. onCreate chooses the path: it downloads when the helper reports that an update is
 * due or when a caller set isFromUpdate, and otherwise runs init with its delayed finish. Static
 * fields (isFromUpdate, currentStatus, the tracks data source and the status label) are shared
 * between the activity, its download task and other classes. Back offers to stop the work and go
 * straight to the main screen.
 */
package com.zenbeza.fairuzen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenbeza.fairuzen.db.FaivorteDataSource;
import com.zenbeza.fairuzen.db.MySQLiteHelper;
import com.zenbeza.fairuzen.db.TracksDataSource;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {

	 
	/**
	 * Static, so each onCreate or update call replaces the one that SyncSounds and the download
	 * task use.
	 */
	private static TracksDataSource tracksDataSource;

	private FaivorteDataSource faivorteDataSource;
 
	private static final long SPLASH_DISPLAY_LENGTH = 2000;

 	 
	int myProgress = 0;
	Activity activity;
	/**
	 * Static so the static changeStatus can reach it; it always points at the label of the most
	 * recently created splash.
	 */
	private static TextView loadStatus;
	MySQLiteHelper helper;

	/**
	 * Three is the only value changeStatus shows text for; any other value clears the label.
	 */
	public static Integer currentStatus = 3;

	/**
	 * Set by MainActivity's refresh and by update; the finally block in SyncSounds resets it to
	 * false, so it lasts for one download.
	 */
	public static boolean isFromUpdate = false;

	public static String[] articles;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

 
		loadStatus = (TextView) findViewById(R.id.load_status);

		faivorteDataSource = new FaivorteDataSource(this);
		tracksDataSource = new TracksDataSource(this);
		helper = new MySQLiteHelper(this);
		
		// Either condition forces a download; for example, a refresh from the menu sets
		// isFromUpdate even when no update is due.
		if (helper.isUpdateRequiredforEStory() || isFromUpdate) {
			
			new DownloadTask().execute();

		} else {
			
			init();

		}

	}

	/**
	 * Forces a download from outside onCreate, setting the flag and recreating both data sources
	 * before the task starts.
	 */
	public void update(Context context) {
		isFromUpdate = true;

		faivorteDataSource = new FaivorteDataSource(this);
		tracksDataSource = new TracksDataSource(context);

		new DownloadTask().execute();

	}

	public static void changeStatus() {
		switch (Splash.currentStatus) {
		case 3:
			// Runs on the UI thread through the task's handler, since it changes a view.
			loadStatus.setText("Preparing Sound Files");
            
			break;
			
		default:
			loadStatus.setText("");
			break;
		}

	}

	private void init() {
		  
		// Each source is opened, read and closed in turn on the main thread before the delayed
		// finish is scheduled.
		faivorteDataSource.open();

		faivorteDataSource.getAllFavorites();

		faivorteDataSource.close();
		tracksDataSource.open();
		tracksDataSource.getAllTracks();
		tracksDataSource.close();

		// After 2000 ms the splash finishes. MainActivity is opened only when this is not an
		// update run, and not at all once the splash has already finished (back's Yes).
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (isFinishing())
					return;
				finish();
				if (!isFromUpdate) {
					Intent mainIntent = new Intent(Splash.this,
							MainActivity.class);
					startActivity(mainIntent);

				}

			}
		}, SPLASH_DISPLAY_LENGTH);

	}
	 

	private void AsynfinilizeMethod() {
		// SyncSounds clears isFromUpdate before this runs, so a finished download normally opens
		// MainActivity; isFinishing stops a second launch after the back dialog's Yes has already
		// opened it.
		if (!isFromUpdate && !isFinishing()) {
			Intent mainIntent = new Intent(Splash.this, MainActivity.class);
			startActivity(mainIntent);
		}

		finish();
	}

	public class DownloadTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progress = null;
		Handler myHandle = null;
		 

		protected void onPostExecute(Boolean success) {
			 
			AsynfinilizeMethod();
 

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			
			super.onProgressUpdate(values);

		}

		protected void onPreExecute() {

			// onPreExecute runs on the UI thread, so this handler is bound to it and the messages
			// sent from doInBackground update the label there.
			myHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
				
					changeStatus();
				}
			};
			
 
		}

		protected Boolean doInBackground(Void... unused) {

			 
			try {
				// currentStatus is only ever 3 in this code, so each message sets the same label
				// text.
				myHandle.sendMessage(myHandle.obtainMessage());
 
				myHandle.sendMessage(myHandle.obtainMessage());
 
 
				SyncSounds();
              
				myHandle.sendMessage(myHandle.obtainMessage());
 
				// After the sync, the tracks and then the favourites are reloaded; an exception
				// skips the remaining steps and the task still returns true.
				tracksDataSource.open();

				tracksDataSource.getAllTracks();

				tracksDataSource.close();

				faivorteDataSource.open();

				faivorteDataSource.getAllFavorites();

				faivorteDataSource.close();
				

			} catch (Exception ex) {
				 
			}
			return true;
		}

		 

	}
 

	/**
	 * Only the first element of the reply is used: its id becomes the category of every inserted
	 * track, and each entry in its files array is inserted with its loop index as the order, for
	 * example 0, 1 and 2 for three files.
	 */
	private void SyncSounds() {
		try {
			currentStatus = 3;
			URL url_sounds = new URL(
					"http://apps.company.example/files/getCategory.php?ins=28&type=audio");
			JSONArray new_jsonArray_sounds = new JSONArray();
			RestJsonClient jsonReader = new RestJsonClient();
			new_jsonArray_sounds = jsonReader.connect(url_sounds.toString());

			// The old tracks are deleted only when the reply has at least one element, so an empty
			// reply leaves the cached list as it was.
			if (new_jsonArray_sounds.length() > 0)
				tracksDataSource.truncateTracks();

			tracksDataSource.open();

			if (new_jsonArray_sounds != null && new_jsonArray_sounds.length() > 0) {

				JSONObject cell = new_jsonArray_sounds.getJSONObject(0);

				String currentCategoryID = cell.getString("id");
   
				if (!cell.isNull("files")
						&& cell.getJSONArray("files").length() > 0) {

					JSONArray jsonSubObject = cell
							.getJSONArray("files");

					for (int j = 0; j < jsonSubObject.length(); j++) {

						JSONObject cellItem = jsonSubObject.getJSONObject(j);

						tracksDataSource.insertTrack(
								cellItem.getString("name_en"),
								cellItem.getString("path"), currentCategoryID,
								j);

					}

				}
				 
				// The update stamp changes only after a non-empty reply, so after an empty one the
				// helper can still report an update as due.
				helper.changeLastUpdate();

			}

			isFromUpdate = false;
		} catch (JSONException e) {
 			new AlertDialog.Builder(Splash.this)
					.setTitle("An error occurred during File Reading")
					.setMessage(
							"\n Please make sure you have a valid internet connection")
					.setNeutralButton("OK", null).show();

		} catch (MalformedURLException e) {
 		} finally

		{
			// Runs on every exit path, so the flag is always cleared and the tracks source closed,
			// even after an error.
			isFromUpdate = false;
			tracksDataSource.close();
		}
 

	}

	private void confirmExit() {

		// Confirms leaving the splash early; "No" only closes the dialog, and the download or
		// delayed finish carries on.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Cancellation")
				.setMessage("Stop the current process"
						+ " and move on to the main screen")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// init loads the cached tables and schedules its own delayed
								// finish. This handler opens MainActivity and finishes right away,
								// so that delayed finish and a running download open nothing more.
								init();

							  
								Intent mainIntent = new Intent(Splash.this,MainActivity.class);
								startActivity(mainIntent);
								 
								finish();

							}

						}).setNegativeButton("No", null).show();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		final boolean result;

		// Back asks for confirmation instead of closing the splash; other keys keep their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
