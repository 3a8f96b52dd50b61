package com.velriren.finddifferences.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.velriren.finddifferences.R;
import com.velriren.finddifferences.audio.AudioController;
import com.velriren.finddifferences.audio.SoundsConstants;

/**
 * How to play. The rules are the text of help_text in the layout; the back button closes the
 * screen.
 */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.help_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				finish();
			}
		});
	}
}
