/*
 * Shows the splash layout, then after a delay opens MainActivity and finishes itself, so Back does
 * not return to the splash.
 */
package com.valtavio.statusbarchanger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.krishtech.international.callblocker.R;
import com.valtavio.statusbarchanger.utils.StatusBarColorHelper;

public class SplashActivity extends AppCompatActivity {

	private final Handler handler = new Handler();

	private void goToMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		StatusBarColorHelper.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
		// Opens the home screen after a fixed two-second delay, unless the splash is left first.
		handler.postDelayed(this::goToMain, 2000L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback, so goToMain cannot run and start
		// MainActivity after the splash is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
