package com.hd.video.editor.lab.Utils;

public interface FFMpegCallback {
	
	// Called when job completed.
	// bSuccess - true=>success, false=>failure.
	void FFMpegCompleted(boolean bSuccess, String strOutput);
}
