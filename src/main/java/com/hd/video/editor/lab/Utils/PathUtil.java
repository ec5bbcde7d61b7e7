/*
 * Lists videos from the device's MediaStore and groups them by parent folder name. Each public
 * query calls getAllVideos afresh and filters the paths it returns, taking the second-to-last '/'
 * segment as the folder, so results follow date-added order. duration opens one file with
 * MediaPlayer to format its length. The check field is scratch state that every folder comparison
 * overwrites.
 */
package com.hd.video.editor.lab.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PathUtil {
	ArrayList<String> uniqueFolders;
	String LastFolder = "";
	String temp;
	boolean check;
	private int count;
	private ArrayList<String> arrPath;

	/**
	 * Returns the DATA path of every video in external MediaStore, oldest added first; a null
	 * cursor would throw.
	 */
	public ArrayList<String> getAllVideos(Context mContext) {
		arrPath = new ArrayList<String>();

		ContentResolver cResolver = mContext.getContentResolver();
		String[] columns = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID };
		Cursor videoCursor = cResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Video.Media.DATE_ADDED);
		int idColumnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
		this.count = videoCursor.getCount();
		for (int i = 0; i < this.count; i++) {
			videoCursor.moveToPosition(i);
			videoCursor.getInt(idColumnIndex);
			int dataColumnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
			temp = videoCursor.getString(dataColumnIndex);
			arrPath.add(temp);
		}
		videoCursor.close();
		return arrPath;
	}

	public ArrayList<String> getFolderList(Context context) {
		uniqueFolders = new ArrayList<>();
		ArrayList<String> videos = getAllVideos(context);
		for (int i = 0; i < videos.size(); i++) {
			String strPath = videos.get(i);
			// The parent folder is the second-to-last segment: "/sdcard/Movies/Trips/a.mp4" gives
			// "Trips". Only the name is kept, so same-named folders under different parents merge
			// into one entry.
			String[] segments = strPath.split("\\/");
			if (i == 0) {
				uniqueFolders.add(segments[segments.length - 2]);
			}
			if (!uniqueFolders.contains(segments[segments.length - 2])) {
				uniqueFolders.add(segments[segments.length - 2]);
			}

		}
		return uniqueFolders;
	}

	/**
	 * Returns the earliest-added video whose parent folder name matches, or "" if none does.
	 */
	public String getFolderFirstFile(Context mContext, String FolderName) {
		String firstFile = "";
		ArrayList<String> videos = getAllVideos(mContext);
		for (int i = 0; i < videos.size(); i++) {
			check = samefolderfilecheck(videos.get(i), FolderName);
			if (check == true) {
				firstFile = videos.get(i);
				Log.d("firstFile", firstFile);
				break;
			}
		}
		return firstFile;

	}

	/**
	 * Collects every video in the named folder in date-added order; count only tracks the last
	 * added index for the log line.
	 */
	public ArrayList<String> getFolderFileList(Context context, String folderName) {
		ArrayList<String> folderFiles = new ArrayList<>();
		ArrayList<String> videos = getAllVideos(context);
		int count = 0;
		for (int i = 0; i < videos.size(); i++) {

			check = samefolderfilecheck(videos.get(i), folderName);
			if (check == true) {
				folderFiles.add(videos.get(i));
				Log.d("pathslist", folderFiles.get(count));
				count++;
			}
		}

		return folderFiles;
	}

	/**
	 * Minutes and leftover seconds without zero padding: 125000 ms gives "2:5".
	 */
	public String duration(Context context, String file) {
		MediaPlayer mp = MediaPlayer.create(context, Uri.parse(file));
		int duration = mp.getDuration();
		mp.release();
		return String.format("%d:%d", TimeUnit.MILLISECONDS.toMinutes(duration),
	    	    TimeUnit.MILLISECONDS.toSeconds(duration) -
	    	    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
	}

	/**
	 * Compares only the immediate parent folder's name, case-sensitively via equals.
	 */
	boolean samefolderfilecheck(String link, String folder) {

		String[] segments = link.split("\\/");
		String parentFolder = segments[segments.length - 2];
		if (parentFolder.equals(folder)) {
			check = true;
		} else
			check = false;

		return check;

	}

}
