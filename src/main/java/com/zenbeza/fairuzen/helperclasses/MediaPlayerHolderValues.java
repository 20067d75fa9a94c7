/*
 * Static playback state shared across the app, starting with no track (-1) and no resume.
 */
package com.zenbeza.fairuzen.helperclasses;

public class MediaPlayerHolderValues {

	public static int lastSeekPosition = 0;
	public static boolean needresumeing = false;
	public static int trackID = -1;
	public static String parentTrackID = "-1";
	public static boolean _doneloadingmediaplayerenstatnce = false ;
	
}
