/*
 * Plays one track at a time from static title and URL arrays, using a downloaded copy under
 * external storage when one exists and otherwise streaming the URL. The static currentTrack index
 * and the arrays that initCurrentTrackInfo fills are shared by every playback, sharing, favourite
 * and download method. onStart wires the buttons and a call-state listener, then playPause asks
 * playTrack to build a fresh MediaPlayer. While the player runs, startPlayProgressUpdater reposts
 * itself every second through the handler and installs the completion listener that chooses the
 * next track. DownloadFileAsync writes files into the same folder that playTrack and shareSura
 * look in. Pressing back stores the position in MediaPlayerHolderValues, so a later playPause on
 * the same track can offer to resume.
 */
package com.zenbeza.fairuzen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbeza.fairuzen.db.FaivorteDataSource;
import com.zenbeza.fairuzen.db.TracksDataSource;
import com.zenbeza.fairuzen.helperclasses.MediaPlayerHolderValues;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Random;

/**
 * The onCompletion method of this class is empty; track-end handling is done by the listener that
 * startPlayProgressUpdater sets on the player.
 */
public class MediaPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, AdListener {
	// Media Player
	private  MediaPlayer mMediaPlayer;
	// Handler to update UI timer, progress bar etc,.
	private final Handler handler = new Handler();
	
	/**
	 * Its maximum is set to the track duration in milliseconds, so progress values are playback
	 * positions in milliseconds.
	 */
	private SeekBar songProgressBar;
	private TextView songTitleLabel;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	private ImageView singerImage;
	private TextView typeOfReading;
	// Player buttons
	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;
	private ImageButton btnNext;
	private ImageButton btnPrevious;
	private ImageButton btnPlaylist;
	private ImageButton btnRepeat;
	private ImageButton btnShuffle;
	private ImageButton btnDownload;
	private ImageButton btnFaviorte;
	
	private FaivorteDataSource faivorteDataSource;
	TracksDataSource tracksDataSource;
	/**
	 * isRepeat and isShuffle are kept mutually exclusive: enabling one clears the other in the
	 * click handlers.
	 */
	private boolean isRepeat = false;
	private boolean isShuffle = false;
	private boolean isFaivorte = false;
	/**
	 * Set only when a ringing or off-hook call paused a player that was playing, so an idle call
	 * state resumes only that pause.
	 */
	private boolean isPausedByCall = false;
	/**
	 * Indexed by currentTrack in the same order as TracksDataSource.trackID; both are filled by
	 * initCurrentTrackInfo.
	 */
	public static String[] currentTrack_Title;
	public static String[] currentTrack_URL;
	/**
	 * One flag per downloadable index, walked by startDownload; DownloadSura clears every flag
	 * before a single download.
	 */
	final boolean[] selected_suras = new boolean[114];
	private  String path;
	private boolean isSingleDownload = false;
	private String basicFolder = "Tunecraft/";
	private String basicReciter = "FairuzEN";
	private String reciterName = "Fairuz Songs";
	/**
	 * Folder relative to the external storage root; playTrack, shareSura, initUIComponents and the
	 * download task all build paths from it.
	 */
	private String downloadFolder = basicFolder+basicReciter;
	/**
	 * Name of the private preferences file where onPostExecute stores a "sura_<index>" flag for
	 * each finished download.
	 */
	private static final String DownloadedSuras = "DownloadedSuras";
	private String sharedStringtitle = "Arabic Songs - Fairouz ";
	private String  sharedStringAppURL = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
	/**
	 * True once playTrack or shareSura has found a playable or shareable source; onKeyDown saves
	 * resume data only when it is true.
	 */
	private boolean isfileaccessable = false;	
	private static int lastSeekerCheckPoint = 0;
	/**
	 * Starts at 1; nextTrack, prevTrack and the non-shuffle completion path wrap within 1 to
	 * length-1, so stepping never lands on index 0.
	 */
	public static Integer currentTrack = 1;
	/**
	 * Position in the favourites list, set by initCurrentTrackInfo.
	 */
	public static Integer favCurrentTrack =0;
	/**
	 * Id passed to showDialog and dismissDialog; onCreateDialog builds the progress dialog for it.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0; //id of the download progress dialog
	private ProgressDialog mProgressDialog;//progress dialog
	private int current_downloading = -1;
	/**
	 * Index of the track being downloaded; it is also the suffix of the preference key written
	 * when the download ends.
	 */
	private int current_downloading_index = -1;
	// Admob
	private AdView adView;
	private NotificationManager mNotificationManager;
	/**
	 * Posts the notification with id 1 in onCreate; destroyInstance cancels that id.
	 */
	NotificationManager notificationManager;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// Builds the screen, looks up every view, creates both data sources, starts loading the ad
		// and posts a notification whose tap reopens this activity.
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player);
		// All player buttons
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnForward = (ImageButton) findViewById(R.id.btnForward);
		btnBackward = (ImageButton) findViewById(R.id.btnBackward);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		btnPlaylist = (ImageButton) findViewById(R.id.btnPlaylist);
		btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
		btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
		btnDownload = (ImageButton) findViewById(R.id.btndownload);
		btnFaviorte = (ImageButton) findViewById(R.id.btnfaivorte);
		singerImage = (ImageView) findViewById(R.id.singerMediaPlayerImage);
		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		songTitleLabel = (TextView) findViewById(R.id.songTitle);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		faivorteDataSource = new FaivorteDataSource(this);
		tracksDataSource = new TracksDataSource(this);
 
        // Listeners
        songProgressBar.setOnSeekBarChangeListener(this);
        
        // Admob
        adView = (AdView) findViewById(R.id.adView1);
		// This activity is its own ad listener; all five ad callbacks below are empty.
		adView.setAdListener(this);
		adView.loadAd(new AdRequest());
		
		 String ns = Context.NOTIFICATION_SERVICE;
		 notificationManager = (NotificationManager) getSystemService(ns);
		 int icon = R.drawable.notficon;
		 CharSequence tickerText = reciterName;
		 long when = System.currentTimeMillis();
		 Notification notification = new Notification(icon, tickerText, when);

		 Context context = getApplicationContext();
		 CharSequence contentText ="Playing : "+sharedStringtitle;
		 CharSequence contentTitle=reciterName;

		 Intent notificationIntent = new Intent(this, MediaPlayerActivity.class);
		 // CLEAR_TOP makes the notification bring an existing instance of this activity forward
		 // and removes any activities above it, instead of stacking another copy.
		 notificationIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
		                0,
		                notificationIntent,
		                0);

		 notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		 // The id 1 used here is the one that destroyInstance later cancels.
		 notificationManager.notify(1, notification);
		 Log.d(null, "notification set");
		
	}
    protected void onStart() {
        super.onStart();
        	// The whole start sequence shares one empty catch, so a failure in any step silently
        	// skips the steps after it.
        	try
        	{
	        	initUIComponents();
	        	// A player kept from before the screen stopped goes on as it was.
	        	if(mMediaPlayer == null)
	        		playPause();
	        	// Refreshes the favourite flag and icon for whatever currentTrack now holds.
	        	isfaviorite();
        	}catch(Exception ef){}
    }	
    
	/**
	 * Sets isFaivorte and the favourite button from whether the current track's id is in the
	 * cached favourites.
	 */
	private void isfaviorite() {
		isFaivorte = false;
		btnFaviorte.setImageResource(R.drawable.btn_favoirte);
		// A null or empty favMedia means no cached favourites, so the button stays in its
		// unselected state.
		if(FaivorteDataSource.favMedia==null|| FaivorteDataSource.favMedia.length<=0)
			return;
		boolean itemexist=false;
		// Linear search for the current track id among the cached favourite ids, stopping at the
		// first match.
		for(int i =0; i < FaivorteDataSource.favTrackID.length;i++)
			if(TracksDataSource.trackID[currentTrack]==FaivorteDataSource.favTrackID[i])
			{
				itemexist= true;
				break;
			}
		if(itemexist)
		{
			isFaivorte = true;
			btnFaviorte.setImageResource(R.drawable.btn_favoirte_focused);
		}
		
	}
	/**
	 * Maps a list position to currentTrack. Coming from favourites, the position indexes
	 * favTrackID and the loop finds the matching index in trackID; for example, favTrackID[2]=40
	 * and trackID[7]=40 give favCurrentTrack=2 and currentTrack=7. With no match, currentTrack
	 * keeps its old value, and with several matches the last one wins because the loop does not
	 * break.
	 */
	public static void initCurrentTrackInfo(int position, boolean fromFaivorate)
	{
		
		if(fromFaivorate)
		{
			favCurrentTrack=position;
			for(int i =0; i < TracksDataSource.trackID.length;i++)
			{
				if(TracksDataSource.trackID[i]==FaivorteDataSource.favTrackID[position])
				{
					currentTrack =i;					
				}
			}			
		}else
		{
			currentTrack = position;
			favCurrentTrack = currentTrack;
		}
		System.err.println("");
		// These are plain reference assignments, so the two fields point at the same array objects
		// as TracksDataSource.
		currentTrack_Title = TracksDataSource.media;
		currentTrack_URL = TracksDataSource.urls;
	}
	/**
	 * Creates the download folder and then attaches all button handlers and the call-state
	 * listener. It runs on every onStart, so each run replaces the previous handlers.
	 */
	private void initUIComponents() {
		  try { 
	            File SDCardRoot = Environment.getExternalStorageDirectory();
	            //create a new folder if there is no folder
	            String downloadpath =SDCardRoot.getAbsolutePath() + "/" + downloadFolder;
	            File downloadDirectory = new File(downloadpath); 
	            // mkdirs returns false when the folder already exists; the result is ignored, and
	            // any exception is swallowed.
	            downloadDirectory.mkdirs(); 

	        }  catch ( Exception e) { 
	        } 
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				playPause();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nextTrack();
			}
		});
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				prevTrack();
			}
		});

		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				   // Jumps 5000 ms ahead, clamped to the duration: at 198000 ms of a 200000 ms
				   // track, 203000 is past the end, so it seeks to 200000.
				   if(mMediaPlayer != null){
			           // get current song position              
			           int currentPosition = mMediaPlayer.getCurrentPosition();
			           // check if seekForward time is lesser than song duration
			           if(currentPosition + 5000 <= mMediaPlayer.getDuration()){
			               // forward song
			               mMediaPlayer.seekTo(currentPosition + 5000);
			           }else{
			               // forward to end position
			               mMediaPlayer.seekTo(mMediaPlayer.getDuration());
			           }
				   }
			        
			}
		});

		btnBackward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				   // get current song position              
				if(mMediaPlayer != null){	   
				       // Jumps 5000 ms back, clamped at zero: from 3000 ms, -2000 is below zero,
				       // so it seeks to 0.
				       int currentPosition = mMediaPlayer.getCurrentPosition();
				       // check if seekBackward time is greater than 0 sec
				       if(currentPosition - 5000 >= 0){
				           // backward song
				           mMediaPlayer.seekTo(currentPosition - 5000);
				       }else{
				           // backward to starting position
				           mMediaPlayer.seekTo(0);
				       }
				}
			        
			}
		});

		btnPlaylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try{
					
					// This button shares the current track rather than opening a playlist.
					shareSura(currentTrack);
				}
				catch(Exception ee){}
			}
		});

		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(MediaPlayerActivity.this)
		        .setIcon(android.R.drawable.alert_light_frame)
		        .setTitle("Download Confirmation")
		        .setMessage("Are you sure you want to download the current file ?")
		        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
		            {
		                public void onClick(DialogInterface dialog, int which)
		                {
		                	// Runs only after the user confirms; it downloads just the current
		                	// index.
		                	DownloadSura(currentTrack);
		                }

		            })
		        .setNegativeButton("No", new DialogInterface.OnClickListener()
		            {
		                public void onClick(DialogInterface dialog, int which) 
		                {
		                    // nothing
		                }
		            })
		        .show();	
				
			}
		});	

		btnFaviorte.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles from the in-memory flag that isfaviorite last set, then updates the
				// database and the icon to match.
				if(isFaivorte)
				{
					isFaivorte = false;
					deleteCurrentToFaivorte();
					Toast.makeText(getApplicationContext(), "The song has been deleted from the favourite menu", Toast.LENGTH_SHORT).show();
					btnFaviorte.setImageResource(R.drawable.btn_favoirte);
				}
				else
				{
					isFaivorte = true;
					addCurrentToFaivorte();
					Toast.makeText(getApplicationContext(), "The song has been Added to the favourite menu", Toast.LENGTH_SHORT).show();
					btnFaviorte.setImageResource(R.drawable.btn_favoirte_focused);
				}
			}
		});	
		btnRepeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isRepeat)
				{
					isRepeat = false;
					Toast.makeText(getApplicationContext(), "Repeating Disabled ", Toast.LENGTH_SHORT).show();
					btnRepeat.setImageResource(R.drawable.btn_repeat);
				}
				else
				{
					// Enabling repeat turns shuffle off and resets its icon; disabling repeat
					// leaves shuffle unchanged.
					isRepeat = true;
					Toast.makeText(getApplicationContext(), "Repeating Enabled", Toast.LENGTH_SHORT).show();
					isShuffle = false;
					btnRepeat.setImageResource(R.drawable.btn_repeat_focused);
					btnShuffle.setImageResource(R.drawable.btn_shuffle);
				}
			}
		});	

		btnShuffle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isShuffle)
				{
					isShuffle = false;
					Toast.makeText(getApplicationContext(), "Shuffling Disabled", Toast.LENGTH_SHORT).show();
					btnShuffle.setImageResource(R.drawable.btn_shuffle);
				}
				else
				{
					// Enabling shuffle turns repeat off and resets its icon, the mirror of the
					// repeat handler.
					isShuffle = true;
					Toast.makeText(getApplicationContext(), "Shuffling Enabled", Toast.LENGTH_SHORT).show();
					isRepeat = false;
					btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);
					btnRepeat.setImageResource(R.drawable.btn_repeat);	
				}
			}
		});
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Created only once per activity instance, so later onStart calls register the same object
		// and the isPausedByCall flag it reads stays consistent.
		if (listener == null)
		listener = new PhoneStateListener() {
		    @Override
		    public void onCallStateChanged(int state, String incomingNumber) {
		        // Pauses for ringing and off-hook calls and resumes when the line goes idle, but
		        // only a player that the call paused.
		        switch (state) {
		            // Resumes playback and restarts the one-second updater only when a call caused
		            // the pause; a pause made by the user is left alone.
		            case TelephonyManager.CALL_STATE_IDLE:
		            	if(mMediaPlayer!=null && isPausedByCall)
		            	{		                
		            		isPausedByCall = false;
		            		mMediaPlayer.start();
		            		startPlayProgressUpdater();
		            		 if(mMediaPlayer != null)
		     	            {
		            			 if(mMediaPlayer.isPlaying())
		     	                btnPlay.setImageResource(R.drawable.btn_pause);
		            			 else
		     	                btnPlay.setImageResource(R.drawable.btn_play);
		     	                    
		     	            }
		            	}
		                break;
		            // Both an answered call and a ringing phone pause a player that is playing and
		            // record that the call did it.
		            case TelephonyManager.CALL_STATE_OFFHOOK:
		            	if(mMediaPlayer!=null && mMediaPlayer.isPlaying())
		            	{
		            	isPausedByCall = true;
		                mMediaPlayer.pause();
		            	}
		                break;
		            case TelephonyManager.CALL_STATE_RINGING:
		            	if(mMediaPlayer!=null && mMediaPlayer.isPlaying())
		            	{
		            	isPausedByCall = true;
		                mMediaPlayer.pause();
		            	}
		                break;
		            default:
		                break;
		        }
		    }
		};

		// onStart registers the same listener again, which replaces its registration;
		// destroyInstance unregisters it.
		if (telephonyManager != null) {
		    telephonyManager.listen(listener,PhoneStateListener.LISTEN_CALL_STATE);
		}
		
	}
	
	/**
	 * Opens the database, deletes the current track id, clears the cached favMedia if a row was
	 * removed and calls getAllFavorites, then always closes the database in finally, even when
	 * open itself threw.
	 */
	private void deleteCurrentToFaivorte() {
		try {
			faivorteDataSource.open();
			boolean isdeleted = faivorteDataSource.deleteFavoriteItem(TracksDataSource.trackID[currentTrack]);
			if(isdeleted)
				FaivorteDataSource.favMedia = null;
			faivorteDataSource.getAllFavorites();
			
		} catch (Exception e) {

		} finally {
			faivorteDataSource.close();
		}
		
	}
	/**
	 * Inserts the title, URL and id of the current track, clears the cached favMedia and calls
	 * getAllFavorites, closing the database in finally whatever happens.
	 */
	private void addCurrentToFaivorte() {
		try {
			faivorteDataSource.open();
			faivorteDataSource.insertFaviroteTrack(currentTrack_Title[currentTrack], currentTrack_URL[currentTrack],TracksDataSource.trackID[currentTrack]);
			FaivorteDataSource.favMedia = null;			
			faivorteDataSource.getAllFavorites();
		} catch (Exception e) {

		} finally {
			faivorteDataSource.close();
		}
	}
	
	public void onSurfaceCreated() {
	}
	/**
	 * True only when an active network exists and reports itself connected; a missing service or
	 * any exception gives false.
	 */
	boolean isOnline() {
	    boolean result = false;
	    try {
	        ConnectivityManager cm = 
	            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        if ((ni != null) && (ni.isConnected())) {
	            result = true;
	        }
	    } catch (Exception e) {
	    }
	    return result;
	}
	/**
	 * Moves forward with wrap-around from the last index back to 1: with 20 titles, 19 becomes 1
	 * and 5 becomes 6. Any exception, such as unset arrays, is swallowed.
	 */
	public void nextTrack() {

		try{
			if (currentTrack == currentTrack_Title.length - 1)
				currentTrack = 1;
			else
				currentTrack = currentTrack + 1;
			
			playTrack(currentTrack,0);
		}catch(Exception e){}
	}

	/**
	 * Moves back with wrap-around from 1 to the last index: with 20 titles, 1 becomes 19.
	 */
	public void prevTrack() {
		try{
			
			if (currentTrack == 1)
				currentTrack = currentTrack_Title.length - 1;
			else
				currentTrack = currentTrack - 1;
	
			playTrack(currentTrack,0);
		}
		catch(Exception ww){}
	}

	/**
	 * With an existing player it toggles pause and start, then refreshes the labels and icon.
	 * Without one, it either asks whether to resume from a saved position or starts the current
	 * track from 0.
	 */
	public void playPause() {
		try{
			if (mMediaPlayer != null ) {
				if(mMediaPlayer.isPlaying())
					mMediaPlayer.pause();
				else
					mMediaPlayer.start();
				// When the player is now playing, this restarts the one-second update loop; when
				// it is paused, the updater only refreshes the labels and does not reschedule.
				startPlayProgressUpdater();
				if(mMediaPlayer != null)
	            {
					if(mMediaPlayer.isPlaying())
	                btnPlay.setImageResource(R.drawable.btn_pause);
					else
	                btnPlay.setImageResource(R.drawable.btn_play);
	                    
	            }

			}
			else
			{	
				// Resume data counts only for the same track and only once, because the flag is
				// cleared before the dialog shows.
				if(MediaPlayerHolderValues.trackID==currentTrack.intValue() && MediaPlayerHolderValues.needresumeing)
				{
					MediaPlayerHolderValues.needresumeing = false;

					// The dialog does not block, so playPause returns with no player yet;
					// playTrack runs later from whichever button is tapped.
					new AlertDialog.Builder(this)
		            .setIcon(android.R.drawable.ic_dialog_alert)
		            .setTitle("Continuing Playing")
		            .setMessage("Do you want to continue playing from the last checkd point")
		            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
		                {
		                    public void onClick(DialogInterface dialog, int which)
		                    {
		                    	playTrack(currentTrack,MediaPlayerHolderValues.lastSeekPosition);
		                    }

		                })
		            .setNegativeButton("No", new DialogInterface.OnClickListener()
		                {
		                    public void onClick(DialogInterface dialog, int which) 
		                    {
		                    	playTrack(currentTrack,0);		                    }
		                })
		            .show();	
				}
				else
				{
						playTrack(currentTrack,0);
				}
				
	        }
		}catch(Exception ee){}
		
	}




	/**
	 * Shares the downloaded file as an audio stream when it exists; otherwise it shares a text
	 * subject and link and shows a toast saying the file must be downloaded first.
	 */
	public void shareSura(int suraId) {
		boolean notexist= false;
		String filename ="";
		try{ 
	        File SDCardRoot = Environment.getExternalStorageDirectory();
	        
	        // The local filename is the last URL segment, matching playTrack and the download
	        // task: a URL ending in "a/b/c.mp3" maps to "c.mp3" in downloadFolder.
	        String urlSegments[]= currentTrack_URL[suraId].split("/");
	        filename = urlSegments[urlSegments.length-1];	     
	        File audioFile = new File(SDCardRoot.getAbsolutePath() + "/" + downloadFolder+"/"+filename);
	        
	        if(audioFile.exists())
	        {
	    		// Setting this here means a later back press can save resume data even if the last
	    		// playTrack call had failed.
	    		isfileaccessable= true;
	        	Intent intent = new Intent(Intent.ACTION_SEND).setType("audio/*");
	    		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audioFile));
	    		
	    		startActivity(Intent.createChooser(intent, "Sharing File Through: "));                     
	        }
	        
	        else
	        {
	        	notexist= true;
	        	Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        	shareIntent.setType("text/plain");
	        	shareIntent.putExtra(Intent.EXTRA_SUBJECT,sharedStringtitle);
	        	shareIntent.putExtra(Intent.EXTRA_TEXT, sharedStringAppURL);
	        	startActivity(Intent.createChooser(shareIntent,
	        	                    "Sharing File Through: "));                    
	        	         
	        }         
	         
		}
		
		catch(Exception e)
		{  
			// Any failure, such as an index outside the arrays, also shows the download-first
			// toast.
			notexist= true;
		}
		finally
		{
			if(notexist)
				Toast.makeText(getApplicationContext(),"You must download the file first before you can share it", Toast.LENGTH_SHORT).show();		

		}
	}
	
	/**
	 * Shared between initUIComponents, which registers the listener, and destroyInstance, which
	 * unregisters it.
	 */
	PhoneStateListener listener;
	TelephonyManager telephonyManager;

	/**
	 * Picks a source for the index, either a local file or the URL when online. If neither works,
	 * it shows an error and releases the player. Otherwise it replaces the player with a new one,
	 * prepares and starts it, and seeks when seekTime is positive.
	 */
	public void playTrack(Integer sura, Integer seekTime) {
		// Reset first, so any exception in the lookup below leaves it false and leads to the error
		// branch.
		isfileaccessable = false;
		String filename ="";

		try{
			songTitleLabel.setText(currentTrack_Title[sura]);			 		 	         
			File SDCardRoot = Environment.getExternalStorageDirectory();
	        
	        String urlSegments[]= currentTrack_URL[sura].split("/");
	        filename = urlSegments[urlSegments.length-1];	     
			File file = new File(SDCardRoot.getAbsolutePath()+ "/" + downloadFolder+"/"+filename);
		   
		   
			if(file.exists())
			{	 
				isfileaccessable = true;
				// path is the same field DownloadSura and startDownload overwrite with a URL; it
				// is reassigned here before every playback.
				path=file.getAbsolutePath();
				Toast.makeText(getApplicationContext(),"The file is playing from the local SDcard", Toast.LENGTH_SHORT).show();
		   }
		   else
		   {
				if(isOnline())
					isfileaccessable = true;
				
				path=currentTrack_URL[sura];
		   }	
		   // currentTrack changes only after the source lookup succeeds, so the favourite icon
		   // refreshed next matches the new track.
		   currentTrack = sura;
		   isfaviorite();
		   }
		catch(Exception ee){}
		
		if(!isfileaccessable)
		{
			   if(mMediaPlayer != null)
	            {
					if(mMediaPlayer.isPlaying())
	                btnPlay.setImageResource(R.drawable.btn_pause);
					else
	                btnPlay.setImageResource(R.drawable.btn_play);
	                    
	            }
			new AlertDialog.Builder(this)
            .setTitle("An error occurred during File Reading")
            .setMessage("You can't listen to: "+currentTrack_Title[currentTrack]+"\n Please make sure you have valid internet connection")
            .setNeutralButton("OK", null)
            .show();
			if(mMediaPlayer != null)
			{
                // Stops before reading isPlaying, so the icon ends up as the play image, and then
                // the player is released and cleared.
                mMediaPlayer.stop();
				if(mMediaPlayer.isPlaying())
                btnPlay.setImageResource(R.drawable.btn_pause);
				else
                btnPlay.setImageResource(R.drawable.btn_play);
				 mMediaPlayer.release();
				 mMediaPlayer = null;
           }	


		}
		else
		{	
			try {
				// The old player is released before a new one is built, so only one instance holds
				// the audio and its listeners.
				if (mMediaPlayer != null) {					
					 mMediaPlayer.release();
					 mMediaPlayer = null;
				}
							
				 mMediaPlayer = new MediaPlayer();
				// Change wakemode
				mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
				mMediaPlayer.setDataSource(path);
				 // prepare is synchronous, so for a URL it waits on the network on the calling
				 // thread before start runs.
				 mMediaPlayer.prepare();
				 mMediaPlayer.start();
		
				 // set Progress bar values
				 	songProgressBar.setMax( mMediaPlayer.getDuration());
		           // Updating progress bar
		         	startPlayProgressUpdater();
		            if(mMediaPlayer != null)
		            {
		            	if(mMediaPlayer.isPlaying())
		                    btnPlay.setImageResource(R.drawable.btn_pause);
		            	else
		                    btnPlay.setImageResource(R.drawable.btn_play);

		            }
			
				 // The seek happens after start and after the updater's first refresh, so the
				 // current-time label is set again here to show the resumed position.
				 if(seekTime>0)
				 { mMediaPlayer.seekTo(seekTime);
			               
			         String current_duration = time_format(mMediaPlayer.getCurrentPosition());
					   songCurrentDurationLabel.setText(current_duration);
				 }


			}  catch ( Exception e) {
				// A failure in creating, preparing or starting the player shows the same message
				// as an unreachable source and discards the player.
				new AlertDialog.Builder(this)
	            .setTitle("An error occurred during File Reading")
	            .setMessage("You can't listen to: "+currentTrack_Title[currentTrack]+"\n Please make sure you have valid internet connection")
	            .setNeutralButton("OK", null)
	            .show();
				if(mMediaPlayer != null)
	            {
					if(mMediaPlayer.isPlaying())
	                btnPlay.setImageResource(R.drawable.btn_pause);
					else
	                btnPlay.setImageResource(R.drawable.btn_play);
					mMediaPlayer.release();
					mMediaPlayer = null;
	            }

			
				 
			}
		}
	}

	
	/**
	 * Converts milliseconds to HH:MM:SS by removing whole hours, then whole minutes. For 3725000:
	 * hours=1, minutes=(3725000-3600000)/60000=2, seconds=(3725000-3720000)/1000=5, giving
	 * "01:02:05". A null argument fails when it is unboxed.
	 */
	private String time_format(Integer timeToConvert)
	{
			
				 // Total duration	
		         Integer hours = (timeToConvert/ (1000*60*60));
		         Integer minutes = (timeToConvert- (hours*1000*60*60))/(1000*60);
		         Integer seconds = ((timeToConvert - ((hours*1000*60*60) + (minutes*1000*60))) / 1000);
		         
			return String.format("%02d",hours) +":"+String.format("%02d",minutes)+":"+String.format("%02d",seconds);
	}
	

	/**
	 * Refreshes the bar and both time labels, installs the track-end listener again, and reposts
	 * itself after 1000 ms while the player is playing. Once playback stops, the chain ends.
	 */
	public void startPlayProgressUpdater() {
		try{
			if(mMediaPlayer!=null)
			{
				songProgressBar.setProgress( mMediaPlayer.getCurrentPosition());
						      
						// Displaying Total Duration time
					 String total_duration = time_format(mMediaPlayer.getDuration());
					   songTotalDurationLabel.setText(total_duration);
					   // Displaying time completed playing
					   String current_duration = time_format(mMediaPlayer.getCurrentPosition());
					   songCurrentDurationLabel.setText(current_duration);
							
				       // At track end this sets the next index: repeat keeps it, shuffle draws
				       // from 0 to length-1, and otherwise it advances with the same wrap as
				       // nextTrack. In each case playTrack(currentTrack,0) then rebuilds the
				       // player, after playPause has already run in the repeat and shuffle
				       // branches.
				       mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							
							if (mMediaPlayer != null ) {
								if(mMediaPlayer.isPlaying())
									mMediaPlayer.stop();
							}
							
							if(isRepeat)
							{
					            	playPause();								
								}
							else {
								if(isShuffle)
								{
									Random rand = new Random();

									currentTrack = rand.nextInt(currentTrack_Title.length);
									playPause();
								}
									
								else {
											if (currentTrack == currentTrack_Title.length-1)
												currentTrack = 1;
											else
												currentTrack =  currentTrack + 1;
								}
							}
							playTrack(currentTrack,0);
				           
							}});
		           // check if media player is playing
		           if(mMediaPlayer.isPlaying())
		           {
		               Runnable notification = new Runnable() {
		                   public void run() {
		                	   startPlayProgressUpdater();
		                   }
		               };
		               // Each posted runnable calls back into this method, which is what keeps the
		               // labels moving once per second.
		               handler.postDelayed(notification,1000);
		           }else
		           {
		        	   // Reached when the player is not playing, such as after the user pauses; no
		        	   // further update is posted.
		        	   mMediaPlayer.pause();
		           }
			}
		}
		catch(Exception ww)
		{
			
		}

    }
	/**
	 * Only the default behaviour runs, so playback and the notification continue while the screen
	 * is in the background.
	 */
	@Override
    protected void onPause()
    {
            super.onPause();
       
    }
    /**
     * Back saves the position, the resume flag and the track index only when a source was
     * accessible and a player exists, then tears everything down. It returns true so the system
     * does not handle back again. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)  
    {
    	 boolean result=true;
    	 
         if (keyCode == KeyEvent.KEYCODE_BACK)
         {
        	if(isfileaccessable&&mMediaPlayer!=null)
        	{
        		MediaPlayerHolderValues.lastSeekPosition = mMediaPlayer.getCurrentPosition();
        		MediaPlayerHolderValues.needresumeing = true;
        		MediaPlayerHolderValues.trackID= currentTrack;
        	}
        		
        	destroyInstance();
         }
         else
         	 result= super.onKeyDown(keyCode, event);
        		
         
         return result;
    	 
    }
    /**
     * Cleanup is delegated to destroyInstance, which itself calls super.onDestroy as Android
     * requires; after a back press the player field is already null by the time this runs.
     */
    @Override
    protected void onDestroy()
    {
    	destroyInstance();
    }
    /**
     * Releases the player, cancels the notifications, stops call-state callbacks with LISTEN_NONE
     * and finishes the activity. The catch still calls super.onDestroy, so the required super call
     * is made even when a step throws.
     */
    private void destroyInstance() {

        try{        	
            if(mMediaPlayer != null)
            {

                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            
            if(mNotificationManager != null) mNotificationManager.cancelAll();
            if(telephonyManager != null) telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            this.finish();
    		notificationManager.cancel(1);
            super.onDestroy();
        }catch(Exception ed)
        {
                super.onDestroy();
        }
    	
	}
	/**
	 * Downloads one index: the selection flags are cleared and isSingleDownload is set, so
	 * onPostExecute records this index and does not go on to startDownload. DownloadSura(12)
	 * writes the key "sura_12".
	 */
	private void DownloadSura(int sura) {
		try { 
                isSingleDownload = true;
				
				Arrays.fill( selected_suras, false );

				current_downloading_index =sura;
				if(mProgressDialog!=null)
					mProgressDialog.setMessage("Processing .."+currentTrack_Title[sura]) ;
				
				// Overwrites the shared path field with the URL; playTrack sets it again before
				// the next playback.
				path=currentTrack_URL[current_downloading_index];
	            
	            new DownloadFileAsync().execute(path);

        }  catch ( Exception e) { 
        } 
	
	}
    private void startDownload()
    {
    	try{
    		// This walks selected_suras from current_downloading_index and downloads the first
    		// flagged entry.
    		if (current_downloading_index<selected_suras.length-1)
    		{
    			if(selected_suras[current_downloading_index])
	    		{
					 // The dialog message is set only for indexes 1 to 114, which keeps the title
					 // lookup inside that range.
					 if(mProgressDialog!=null&&current_downloading_index>0&&current_downloading_index<115)
	                 {
	         			mProgressDialog.setMessage("Downloading .."+ currentTrack_Title[current_downloading_index]);
	                 }
                     path=currentTrack_URL[current_downloading_index];
	                 // The task's onPostExecute calls startDownload again when this is not a
	                 // single download, which is how the walk continues across flagged entries.
	                 new DownloadFileAsync().execute(path);
	    		}
	    		else
	    		{
	    			current_downloading_index++;
	    			startDownload() ;
	    		}
    		}
    		// Runs after every call, including one that just started a download, so the next call
    		// begins past the index that was handled.
    		current_downloading_index++;

    	}catch(Exception yt){}
    	
    	
    }
    /**
     * Called by showDialog the first time the id is used; Activity keeps the returned dialog for
     * that id, and mProgressDialog holds the same instance for progress updates.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch(id)
        {
        case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
            mProgressDialog = new ProgressDialog(this);
            // The title is looked up only for indexes 1 to 114, matching the guard in
            // startDownload.
            if(mProgressDialog!=null&&current_downloading_index>0&&current_downloading_index<115)
            {
            	mProgressDialog.setMessage("Downloading.."+currentTrack_Title[current_downloading_index]);
            }
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling the dialog only hides it; the download task keeps running.
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            return mProgressDialog;
        default:
            return null;
        }
    }

	@Override
	public void onCompletion(MediaPlayer arg0) {
		

	}

	/**
	 * Progress values are in milliseconds because the bar's maximum is the track duration.
	 */
	@Override
	public void onProgressChanged(SeekBar arg0, int progress, boolean fromTouch) {
		// seek only when the user drags the bar
		if(fromTouch && mMediaPlayer != null)
		{
			mMediaPlayer.seekTo(progress);
			String current_duration = time_format(mMediaPlayer.getCurrentPosition());
			songCurrentDurationLabel.setText(current_duration);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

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

	
	/**
	 * Downloads one URL into downloadFolder under its last path segment. It shows the progress
	 * dialog before the work, publishes a percentage while copying, and on completion dismisses
	 * the dialog and stores a per-index flag in preferences.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		/**
		 * Kept as a field so the catch block can delete a partially written file.
		 */
		String outputPath="";
        @Override
        protected void onPreExecute()
        {

                super.onPreExecute();

                // onPreExecute runs on the UI thread, so the managed progress dialog can be shown
                // here before the background work starts.
                showDialog(DIALOG_DOWNLOAD_PROGRESS); //we call this to start the progressbar

        }

		@Override
        protected String doInBackground(String... aurl) {
                int count;
                OutputStream output= null;
                InputStream input= null;
                try {
                	// When offline, no connection is made and the method returns null straight
                	// away.
                	if(isOnline())
                	{
                	
	                        URL url = new URL(aurl[0]);
	                        // This connection supplies only the content length; the bytes are read
	                        // from a second stream opened with url.openStream.
	                        URLConnection conexion = url.openConnection();
	                        conexion.connect();
	                        // this will be useful so that you can show a tipical 0-100% progress bar
	                        int lenghtOfFile = conexion.getContentLength();
	
	                        // download the file
	                        input = new BufferedInputStream(url.openStream());
	                        
	
	                        File SDCardRoot = Environment.getExternalStorageDirectory();
	
	                        //Set the path where we want to save the file to the download folder on the sdcard
	                        
	                        String urlSegments[]= url.toString().split("/");
	           	            String filename = urlSegments[urlSegments.length-1];	           	            
	           	            
	                        // The filename rule matches playTrack and shareSura, so a finished
	                        // file is found by both on the next lookup.
	                        output = new FileOutputStream(SDCardRoot.getAbsolutePath()+ "/" + downloadFolder+"/"+filename);
	                        outputPath=SDCardRoot.getAbsolutePath()+ "/" + downloadFolder+"/"+filename;
	                                          
	
	                        // Copies in 1024-byte chunks and publishes progress after each read.
	                        byte data[] = new byte[1024];
	
	                        long total = 0;
	
	                        // Percent is total*100/length: 500000 bytes of 2000000 gives 25. A
	                        // content length of 0 makes this long division throw, and the catch
	                        // below then runs.
	                        while ((count = input.read(data)) != -1) {
	                                total += count;
	                                // publishing the progress
	                                publishProgress(""+(int)((total*100)/lenghtOfFile));
	                                // writing data to file
	                                output.write(data, 0, count);
	                        }
	
	                        // flushing output
	                        output.flush();
	
	                        // closing streams
	                        output.close();
	                        input.close();
	                }
                }
                catch (Exception e) 
                { 
                	// After a failure the partial file is deleted, so playTrack and shareSura don't
                	// treat it as a full local copy.
                	try {
						if(output != null)
						{
							output.flush();
							// closing streams
							output.close();
							// The partial file is deleted only after its stream is closed, and
							// only when the output stream had been opened.
							new File(outputPath).delete();
						}
						if(input != null)
							input.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
                
				}

                return null;

        }
        @Override
        protected void onProgressUpdate(String... progress) {

        	// Runs on the UI thread and turns the published string back into the bar value.
        	mProgressDialog.setProgress(Integer.parseInt(progress[0]));

    } 
        

        @Override
    protected void onPostExecute(String unused) { 
        	 try 
             {
            	 // Runs on the UI thread after doInBackground returns, whether or not the copy
            	 // succeeded.
            	 dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
            	 SharedPreferences settings = getSharedPreferences(DownloadedSuras, Context.MODE_PRIVATE);
                 SharedPreferences.Editor editor = settings.edit();
                 // For a single download the index is still the requested one, because
                 // DownloadSura does not advance it.
                 editor.putBoolean("sura_"+current_downloading_index, true);
                 editor.commit();	
                 // Only a multi-track download continues the walk over selected_suras.
                 if(!isSingleDownload)
                	 startDownload();
                 
             }
         	catch (Exception ex)
			{
			}
        	
             
       } 

}
}
