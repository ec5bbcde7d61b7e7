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
		Cursor imagecursor = cResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Video.Media.DATE_ADDED);
		int image_column_index = imagecursor.getColumnIndex(MediaStore.Video.Media._ID);
		this.count = imagecursor.getCount();
		for (int i = 0; i < this.count; i++) {
			imagecursor.moveToPosition(i);
			// The _ID value is read but discarded; only the path is kept.
			imagecursor.getInt(image_column_index);
			int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Video.Media.DATA);
			temp = imagecursor.getString(dataColumnIndex);
			arrPath.add(temp);
		}
		imagecursor.close();
		return arrPath;
	}

	/**
	 * Folder names are the parent directory segment of each path, kept once each in first-seen
	 * order.
	 */
	public ArrayList<String> getFolderList(Context context) {
		uniqueFolders = new ArrayList<>();
		ArrayList<String> something = getAllVideos(context);
		for (int i = 0; i < something.size(); i++) {
			String abc = something.get(i);
			// A path without at least one '/' has fewer than two segments and makes the length-2
			// index throw.
			String[] abcd = abc.split("\\/");
			// The i == 0 add is covered by the contains check below, so the first folder is added
			// exactly once either way.
			if (i == 0) {
				uniqueFolders.add(abcd[abcd.length - 2]);
			}
			if (!uniqueFolders.contains(abcd[abcd.length - 2])) {
				uniqueFolders.add(abcd[abcd.length - 2]);
			}

		}
		return uniqueFolders;
	}

	/**
	 * Re-queries the MediaStore on every call and returns "" when no video sits directly in the
	 * named folder.
	 */
	public String getFolderFirstFile(Context mContext, String FolderName) {
		String firstFile = "";
		ArrayList<String> bde = getAllVideos(mContext);
		for (int i = 0; i < bde.size(); i++) {
			check = samefolderfilecheck(bde.get(i), FolderName);
			if (check == true) {
				firstFile = bde.get(i);
				Log.d("firstFile", firstFile);
				break;
			}
		}
		return firstFile;

	}

	/**
	 * Matches only the immediate parent folder name, so same-named folders in different locations
	 * are merged.
	 */
	public ArrayList<String> getFolderFileList(Context context, String folderName) {
		ArrayList<String> abc2 = new ArrayList<>();
		ArrayList<String> bde = getAllVideos(context);
		int count = 0;
		for (int i = 0; i < bde.size(); i++) {

			check = samefolderfilecheck(bde.get(i), folderName);
			if (check == true) {
				abc2.add(bde.get(i));
				Log.d("pathslist", abc2.get(count));
				count++;
			}
		}

		return abc2;
	}

	/**
	 * Formats as minutes:seconds without padding, e.g. 65000 ms gives "1:5"; MediaPlayer.create
	 * returns null for unplayable files, which throws here.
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
	 * Also overwrites the shared check field, so concurrent callers on one instance interfere.
	 */
	boolean samefolderfilecheck(String link, String folder) {

		String[] linkabc = link.split("\\/");
		String ab = linkabc[linkabc.length - 2];
		if (ab.equals(folder)) {
			check = true;
		} else
			check = false;

		return check;

	}

}
