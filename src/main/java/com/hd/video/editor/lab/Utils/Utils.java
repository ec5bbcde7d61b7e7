/*
 * Keeps the app's saved outputs in one folder, with their index held in memory and on disk.
 * Operations write to fixed temp names. The saveTemp methods rename each one to a timestamped
 * name, make a thumbnail for all kinds but audio, and record path, date, duration-or-size and
 * thumbnail in one of four static lists; AddInfo and RemoveInfo persist those lists to data.db
 * after every change. initWorkspase must run first to create the folder and load the lists, and
 * prepareFrame must run before saveTempVideo or saveTempGif so m_strFrame holds a frame to
 * thumbnail. The share methods index the same lists and hand the file to a system chooser.
 */
package com.hd.video.editor.lab.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;

import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {
	/**
	 * Every output, temp file and the data.db index live in this one fixed folder.
	 */
	public static final String OUT_FOLDER_PATH = "/sdcard/video_editor";
	
	/**
	 * The four saved-content lists, each persisted as one line of data.db in this order: videos,
	 * audios, images, gifs. They are null until LoadInfos runs.
	 */
	public static List<ContentInfo> 	m_videos;
	public static List<ContentInfo> 	m_audios;
	public static List<ContentInfo> 	m_images;	
	public static List<ContentInfo> 	m_gifs;
	
	/**
	 * Path of the last saved video, set by saveTempVideo.
	 */
	public static  String m_strVideo = "";
	/**
	 * Frame written by prepareFrame; saveTempVideo and saveTempGif build their thumbnails from it,
	 * so prepareFrame must run for the same clip first.
	 */
	public static  String m_strFrame = "";	
	
	public static String m_keygalleryIndex = "GalleryIndex";
	
	/**
	 * Must run before any save, remove or share call, since it creates the lists those methods
	 * read.
	 */
	public static void initWorkspase()
	{
		File dumpFolder = new File(OUT_FOLDER_PATH);
		if(dumpFolder.exists()==false)
			dumpFolder.mkdirs();
		
		LoadInfos();
	}
	
	public static String IntToString(int nValue)
	{
		String strResult = String.format("%d", nValue);
		return strResult;
	}	
	
	/**
	 * Unparsable text and negatives both become 0: "abc" gives 0, "-5" gives 0, "42" gives 42.
	 */
	public static int StringToInt(String strValue)
	{
		int myNum = 0;
		try{
			myNum = Integer.parseInt(strValue);
		}catch(NumberFormatException e){
		}		
		if(myNum<0) myNum = 0;
		return myNum;
	}	
	
	/**
	 * Milliseconds to clock text in ASCII digits, which the transcoder reads too; e.g. 3725000 gives
	 * "01:02:05", and under an hour 125000 gives "02:05".
	 */
	public static String getFomattedTime(long nDuration)
	{		
		// Fractions of a second are truncated, e.g. 1999 ms counts as 1 second.
		int ntime = (int)(nDuration/1000);
		
		int nHours = (ntime / 3600);
		int nMinutes = (ntime / 60) - (nHours * 60);
		int nSeconds = ntime - (nHours * 3600) - (nMinutes * 60);
		
		String strTime = String.format(Locale.US, "%02d:%02d:%02d", nHours, nMinutes, nSeconds);
		if(nHours==0)
			strTime = String.format(Locale.US, "%02d:%02d", nMinutes, nSeconds);
		
		return strTime;
	}
	
	public static String getTempVideoName()
	{
		String strPath = String.format("%s/temp.mp4", OUT_FOLDER_PATH);
		return strPath;
	}
	
	public static String getTempImageName()
	{
		String strPath = String.format("%s/temp.jpg", OUT_FOLDER_PATH);
		return strPath;
	}
	
	public static String getTempAudioName()
	{
		String strPath = String.format("%s/temp.mp3", OUT_FOLDER_PATH);
		return strPath;
	}	
	
	public static String getTempGifName()
	{
		String strPath = String.format("%s/temp.gif", OUT_FOLDER_PATH);
		return strPath;
	}	
	
	public static boolean prepareFrame(String strVideoPath)
	{
		try{
			m_strFrame = String.format("%s/frame.jpg", OUT_FOLDER_PATH);
			File frame = new File(m_strFrame);
			// The old frame is deleted first so that its presence after VideoThumb proves this
			// call produced it; any exception also returns false.
			if(frame.exists())frame.delete();
		
			MainActivity.VideoThumb(strVideoPath, m_strFrame);
			
			if(frame.exists())return true;
		}catch(Exception e){ }
		
		return false;
	}
	
	
	
	public static boolean saveTempVideo()
	{		
		// Names have one-second resolution, and an existing target is deleted before the rename,
		// so a second save within the same second replaces the first.
		m_strVideo = String.format("%s/%s.mp4", OUT_FOLDER_PATH, Utils.getHashString());
		
		File tmp = new File(String.format("%s/temp.mp4", OUT_FOLDER_PATH));
		File vid = new File(m_strVideo);
		if( vid.exists() ) vid.delete();
		tmp.renameTo(vid); 
		
		String strDuration = getDuration(m_strVideo);
		
		// If the frame can't be decoded, the renamed video stays on disk but gets no list entry.
		Bitmap frame = BitmapFactory.decodeFile(m_strFrame);
		if(frame!=null)
		{	
			// The 'thumb_' prefix keeps this name distinct from the video's even when both
			// timestamps match.
			String strThumb = String.format("%s/thumb_%s.jpg", OUT_FOLDER_PATH, Utils.getHashString());			
			CreateThumb(frame, strThumb);			
			frame.recycle();
			
			AddInfo(m_strVideo, strThumb, strDuration, m_videos);
			return true;
		}
		else
		{
			MainActivity.m_instance.ShowErrorMessage();
			return false;
		}
	}
	
	public static boolean saveTempAudio()
	{
		String strAudio = String.format("%s/%s.mp3", OUT_FOLDER_PATH, Utils.getHashString());		
		File tmp = new File(String.format("%s/temp.mp3", OUT_FOLDER_PATH));
		File vid = new File(strAudio);
		if( vid.exists() ) vid.delete();
		tmp.renameTo(vid);
		
		// get audio duration
		String strDuration;
		try{
			strDuration = getDuration(strAudio);
		}catch(Exception e){
			MainActivity.m_instance.ShowErrorMessage();
			return false;
		}
		
		// Audio entries store the word "audio" where other kinds store a thumbnail path.
		AddInfo(strAudio, "audio", strDuration, m_audios);
		return true;
	}
	
	
	public static void saveTempImage()
	{
		String strFrame = String.format("%s/%s.jpg", OUT_FOLDER_PATH, Utils.getHashString());		
		File tmp = new File(String.format("%s/temp.jpg", OUT_FOLDER_PATH));
		File frm = new File(strFrame);
		if( frm.exists() ) frm.delete();
		tmp.renameTo(frm);				
		
		Bitmap bmpOrigin = BitmapFactory.decodeFile(strFrame);
		// A capture at the very end of a clip finds no frame and writes no image: nothing is saved.
		if(bmpOrigin == null) return;
		
		String strThumb = String.format("%s/thumb_%s.jpg", OUT_FOLDER_PATH, Utils.getHashString()); 
		// Images keep the thumbnail's size in KB in the duration field.
		String strSize = CreateThumb(bmpOrigin, strThumb);
		
		AddInfo(strFrame, strThumb, strSize, m_images);		
		bmpOrigin.recycle();	
	}		
	
	public static void saveTempGif(String strTimeLength)
	{
		String strFrame = String.format("%s/%s.gif", OUT_FOLDER_PATH, Utils.getHashString());		
		File tmp = new File(String.format("%s/temp.gif", OUT_FOLDER_PATH));
		File gif = new File(strFrame);
		if( gif.exists() ) gif.delete();
		tmp.renameTo(gif);						
		
		// The GIF's thumbnail comes from m_strFrame, the frame prepared earlier, and its duration
		// field is the caller's text.
		Bitmap bmpOrigin = BitmapFactory.decodeFile(m_strFrame);		
		String strThumb = String.format("%s/thumb_%s.jpg", OUT_FOLDER_PATH, Utils.getHashString()); 
		CreateThumb(bmpOrigin, strThumb);
		
		AddInfo(strFrame, strThumb, strTimeLength, m_gifs);		
		bmpOrigin.recycle();
	}
	
	/**
	 * Stamps the current time as the date, appends the entry, and rewrites data.db at once, so the
	 * file matches memory after every add.
	 */
	static void AddInfo(String strPath, String strThumb, String strDuration, List<ContentInfo> array)
	{
		ContentInfo info = new ContentInfo();
		info.strFile = strPath;
		info.strDate = getCurTimeString();
		info.strDuration = strDuration;
		info.strThumb = strThumb;
		
		array.add(info);
		SaveInfos();
	}
	
	public static void RemoveInfo(int nIndex, List<ContentInfo> array)
	{		
		// An out-of-range index throws before any file is deleted; otherwise both files go first,
		// then the entry, then the index is rewritten.
		File content = new File(array.get(nIndex).strFile);
		if(content.exists())content.delete();
		
		File thumb = new File(array.get(nIndex).strThumb);
		if(thumb.exists())thumb.delete();
		
		array.remove(nIndex);		
		SaveInfos();
	}
	
	static void LoadInfos()
	{
		// The lists are recreated empty first, so a missing or unreadable data.db, whose exception
		// is swallowed, leaves four empty lists rather than null ones.
		m_videos = new ArrayList<ContentInfo>();
		m_audios = new ArrayList<ContentInfo>();
		m_images = new ArrayList<ContentInfo>();
		m_gifs = new ArrayList<ContentInfo>();
		
		try{
			int nIndex = 0;
			String filename = String.format("%s/data.db", OUT_FOLDER_PATH);
			BufferedReader in = new BufferedReader(new FileReader(filename));
			String str;
			while ((str = in.readLine()) != null)
			{
				// Line position decides the kind; lines past the fourth are read but ignored.
				if(nIndex==0)
					SetReadInfo(str, m_videos);
				else if(nIndex==1)
					SetReadInfo(str, m_audios);
				else if(nIndex==2)
					SetReadInfo(str, m_images);
				else if(nIndex==3)
					SetReadInfo(str, m_gifs);
				nIndex++;
			}
			in.close();
		}
		catch(Exception e) { }
	}	
	
	public static void SaveInfos()
	{
		String filename = String.format("%s/data.db", OUT_FOLDER_PATH);
		
		File fInfo = new File(filename);
		// The index is rewritten whole on every change, into a new file that replaces the old one
		// only once it is written, so an exception mid-write keeps the earlier contents.
		File fNew = new File(filename + ".new");
		
		try (BufferedWriter outputWriter = new BufferedWriter(new FileWriter(fNew))) {
			
			// The write order must match the line order LoadInfos expects; an empty list still
			// writes an empty line so later kinds keep their positions.
			String strWrite = GetWriteInfo(m_videos);
			outputWriter.write(strWrite);
			outputWriter.newLine();
			
			strWrite = GetWriteInfo(m_audios);
			outputWriter.write(strWrite);
			outputWriter.newLine();
			
			strWrite = GetWriteInfo(m_images);
			outputWriter.write(strWrite);
			outputWriter.newLine();
			
			strWrite = GetWriteInfo(m_gifs);
			outputWriter.write(strWrite);
			outputWriter.newLine();
			
			outputWriter.flush();
			outputWriter.close();
			if(fInfo.exists()) fInfo.delete();
			fNew.renameTo(fInfo);
		}
		catch(Exception e){	}
	}
	
	static void SetReadInfo(String strData, List<ContentInfo> array)
	{
		// A blank line means an empty list.
		if(strData.equals("")) return;
		
		// Entries are split on '#' and each entry's fields on '&', so
		// "a.mp4&d&00:05&t.jpg#b.mp4&d&00:07&u.jpg" yields two entries. A piece with fewer than
		// four fields still adds an entry, with empty fields.
		String[] readDatas = strData.split("#");
		for(int i=0; i<readDatas.length; i++)
		{
			ContentInfo newInfo = new ContentInfo();
			newInfo.SetReadInfo(readDatas[i]);
			array.add(newInfo);
		}
	}
	
	/**
	 * Joins entries with '#'; an empty list gives "". An entry's text always holds three '&' and
	 * is never empty, so the empty check only singles out the first entry.
	 */
	static String GetWriteInfo(List<ContentInfo> array)
	{
		String strResult = "";
		for(int i=0; i<array.size(); i++)
		{
			if(strResult.equals(""))
				strResult = array.get(i).GetWriteInfo();
			else
				strResult = strResult + "#" + array.get(i).GetWriteInfo();
		}
		return  strResult;
	}
	
	
	
	
	
	
	public static String getHashString()
	{
		// HH is the 24-hour field, so times twelve hours apart produce different names.
		DateFormat dateFormatter = new SimpleDateFormat( "yyyyMMdd_HHmmss" );
	    dateFormatter.setLenient(false);
	    Date today = new Date();
	    String s = dateFormatter.format(today);
	    return s;
	}
	
	/**
	 * Produces the stored date text; it contains neither '#' nor '&', which keeps it readable by
	 * SetReadInfo.
	 */
	public static String getCurTimeString()    
	{
		DateFormat dateFormatter = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" );
	    dateFormatter.setLenient(false);
	    Date today = new Date();
	    String s = dateFormatter.format(today);
	    return s;
	}
	
	static String CreateThumb(Bitmap bitmap, String strOutPath)        
	{
		// Scales to a fixed 320x240 whatever the source shape, without filtering, and encodes PNG,
		// where the quality value 100 has no effect.
		Bitmap out = Bitmap.createScaledBitmap(bitmap, 320, 240, false);
		
		File file = new File(strOutPath);
		long nSize = 0;
		
		try {
		  FileOutputStream fOut = new FileOutputStream(file);
		  out.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		  fOut.flush();
		  fOut.close();
		  // On success the caller's bitmap is recycled here too.
		  bitmap.recycle();
		  out.recycle();
		  
		  nSize = file.length();
		} catch (Exception e) { }
		 
		out.recycle();	
		// Integer division to whole kilobytes: 5000 bytes gives "4Kb"; a failed write leaves 0 and
		// gives "0Kb".
		nSize /= 1024;
		return String.format("%dKb", nSize);
	}
	
	
	public static void shareVideo(int nIndex) {
		String strVideo = m_videos.get(nIndex).strFile;
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("video/*");
	    
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.m_instance.getResources().getString(R.string.app_name));
	    shareIntent.putExtra(Intent.EXTRA_TITLE, MainActivity.m_instance.getResources().getString(R.string.app_name));
	    
	    File media = new File(strVideo);
        Uri mediaUri = Uri.fromFile(media);
        shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        
	    MainActivity.m_instance.startActivity(Intent.createChooser(shareIntent, MainActivity.m_instance.getResources().getString(R.string.tool_share_video)));
	}
	
	
	/**
	 * Same flow as shareVideo, over m_images with an image/jpg type.
	 */
	public static void shareImage(int nIndex) {
		String strImage = m_images.get(nIndex).strFile;
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("image/jpg");
	    
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.m_instance.getResources().getString(R.string.app_name));
	    shareIntent.putExtra(Intent.EXTRA_TITLE, MainActivity.m_instance.getResources().getString(R.string.app_name));
	    
	    File media = new File(strImage);
        Uri mediaUri = Uri.fromFile(media);
        shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        
	    MainActivity.m_instance.startActivity(Intent.createChooser(shareIntent, MainActivity.m_instance.getResources().getString(R.string.tool_share_image)));
	}
	
	
	/**
	 * Same flow as shareVideo, over m_audios with an audio type.
	 */
	public static void shareSound(int nIndex) {
		String strSound = m_audios.get(nIndex).strFile;
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("audio/*");
	    
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.m_instance.getResources().getString(R.string.app_name));
	    shareIntent.putExtra(Intent.EXTRA_TITLE, MainActivity.m_instance.getResources().getString(R.string.app_name));
	    
	    File media = new File(strSound);
        Uri mediaUri = Uri.fromFile(media); 
        shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        
	    MainActivity.m_instance.startActivity(Intent.createChooser(shareIntent, MainActivity.m_instance.getResources().getString(R.string.tool_share_sound)));
	}
	
	
	public static void shareGif(int nIndex) {
		String strSound = m_gifs.get(nIndex).strFile;
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("image/gif");
	    
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.m_instance.getResources().getString(R.string.app_name));
	    shareIntent.putExtra(Intent.EXTRA_TITLE, MainActivity.m_instance.getResources().getString(R.string.app_name));
	    
	    File media = new File(strSound);
        Uri mediaUri = Uri.fromFile(media); 
        shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        
	    // A GIF is an image, so it takes the image share label.
	    MainActivity.m_instance.startActivity(Intent.createChooser(shareIntent, MainActivity.m_instance.getResources().getString(R.string.tool_share_image)));
	}
	
	
	
	/**
	 * Prepares the player synchronously on the calling thread, and the finally block releases it
	 * whether or not preparing succeeded; e.g. 7500 ms gives "00:07".
	 */
	public static String getDuration(String videoFile)
	{
		int millis=0;
		MediaPlayer mp = new MediaPlayer();
		try      
		{                                   
            mp.setDataSource(videoFile);
            mp.prepare();           
            millis = mp.getDuration();
        } 
		catch(Exception e)      
		{           
			// unreadable media counts as zero length
        }
		finally             
		{
            mp.release();
        }         
		
        return getFomattedTime(millis);
	}
}
