package com.hd.video.editor.lab.Utils;

public class ContentInfo {
	public String strFile;
	public String strDate;
	public String strDuration;
	public String strThumb;
	
	ContentInfo()
	{
		strFile = "";
		strDate = "";
		strDuration = "";
		strThumb = "";
	}
	
	/**
	 * Fields are joined with '&', so a path containing '&' will not read back into the same four
	 * fields.
	 */
	public String GetWriteInfo()
	{
		String strResult = strFile +"&" + strDate + "&" + strDuration + "&" + strThumb;		
		return strResult;
	}
	
	public void SetReadInfo(String strData)
	{
		// The limit -1 keeps trailing empty fields, such as a thumb that was never set.
		String[] readDatas = strData.split("&", -1);
		if(readDatas.length<4) return;
		
		strFile = readDatas[0];
		strDate = readDatas[1];
		strDuration = readDatas[2];
		strThumb = readDatas[3];
	}
	
}
