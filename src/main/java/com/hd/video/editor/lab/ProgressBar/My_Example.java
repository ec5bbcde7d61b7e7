/*
 * An activity that does nothing beyond the base onCreate and sets no layout.
 */
package com.hd.video.editor.lab.ProgressBar;

import android.app.Activity;
import android.os.Bundle;

public class My_Example extends Activity {	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
