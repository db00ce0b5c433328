/*
 * Home screen offering the style editor and links to share, rate and more apps, with a banner ad
 * and an interstitial ad. onCreate builds the views and a fresh AdManager, queues an interstitial
 * and asks for a banner; the banner container appears once onBannerLoaded fires. Opening the style
 * editor goes through openStatusBarScreenWithAd. If an interstitial is ready, it is shown and
 * onDismissed opens StatusBarActivity; otherwise StatusBarActivity opens straight away.
 */
package com.valtavio.statusbarchanger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.krishtech.international.callblocker.R;
import com.valtavio.statusbarchanger.ads.AdDismissListener;
import com.valtavio.statusbarchanger.ads.AdManager;
import com.valtavio.statusbarchanger.ads.AdStateListener;
import com.valtavio.statusbarchanger.utils.StatusBarColorHelper;
import com.valtavio.statusbarchanger.prefs.AdPreferences;

public class MainActivity extends AppCompatActivity implements AdDismissListener, AdStateListener {

	private FrameLayout adContainer;

	private AdPreferences adConfig;

	/**
	 * Guards onStateChanged so the banner view is built and loaded only once per activity
	 * instance.
	 */
	private boolean firstAdLoad = true;
	/**
	 * Static, so StatusBarActivity shares it. onCreate replaces it each time, onDestroy drops it
	 * once this screen finishes, and the other paths create it lazily when it is null.
	 */
	static public AdManager adManager;

	private void initViews() {
		adContainer = findViewById(R.id.frameAd);
		// Hidden until onBannerLoaded reports a loaded banner.
		adContainer.setVisibility(View.GONE);

		RelativeLayout statusDesignLayout = findViewById(R.id.relStatusBarDesign);
		statusDesignLayout.setOnClickListener(this::onStyleClicked);

		LinearLayout llRateApp = findViewById(R.id.llRate);
		LinearLayout llShareApp = findViewById(R.id.llShare);
		LinearLayout llMoreApps = findViewById(R.id.llMoreApps);

		llShareApp.setOnClickListener(this::shareApp);
		llRateApp.setOnClickListener(this::showRateDialog);
		llMoreApps.setOnClickListener(this::showMoreAppsDialog);

	}

	@Override
	public void onStateChanged(boolean isTop) {
		// Every call hides the container; only the first call also creates and loads the AdView.
		adContainer.setVisibility(View.GONE);
		if (firstAdLoad) {
			firstAdLoad = false;
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			// Needs adConfig, which onCreate assigns before the AdManager is made.
			adView.setAdUnitId(adConfig.getBannerAdId());
			adContainer.addView(adView);
			// Recreated if null, because a finishing MainActivity clears the shared field in
			// onDestroy.
			if (adManager == null) adManager = new AdManager(this);
			adManager.loadBanner(adView, isTop);
			adManager.stateListener = this;
		}
	}

	@Override
	public void onBannerLoaded(boolean isTop, AdView adView) {
		adContainer.setVisibility(View.VISIBLE);
	}

	private void onStyleClicked(View view) {
		openStatusBarScreenWithAd();
	}
	@Override
	public void onDismissed() {
		// Ad is dismissed
		// So you can go to statusBarActivity Screen

		startActivity(new Intent(MainActivity.this, StatusBarActivity.class));
		// Same slide transition as the direct path in openStatusBarScreenWithAd.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	/**
	 * When interstitialAd.isLoaded() is true this method does not navigate; onDismissed opens the screen.
	 * Otherwise the screen opens at once, and a new interstitial is requested only after the
	 * cooldown.
	 */
	public void openStatusBarScreenWithAd() {
		if (adManager == null) adManager = new AdManager(MainActivity.this);
		if (adManager.interstitialAd.isLoaded()) {
			adManager.setDismissListener(MainActivity.this);
			adManager.interstitialAd.show();
		} else {
			if (adManager.isCooldownOver()) {
				adManager.loadInterstitial();
			}
			startActivity(new Intent(MainActivity.this, StatusBarActivity.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	private void shareApp(View view) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		String message = "I am using" + getString(R.string.appname) + " one of the best app to beautify your mobile phone Download app https://play.google.com/store/apps/details?id=" + getPackageName();
		intent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_using)));
	}

	private void showRateDialog(View view) {
		new AlertDialog.Builder(this)
				.setTitle("Rate Us")
				.setMessage("Rate App 5 Star and write your review,that would help us a lot!")
				.setPositiveButton("Ok", this::openRatePage)
				.setNegativeButton("Cancel", MainActivity::dismissRateDialog)
				.create()
				.show();
	}

	private static void dismissRateDialog(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}

	private void showMoreAppsDialog(View view) {
		new AlertDialog.Builder(this)
				.setTitle("More Apps")
				.setMessage("Do You want more amazing Apps?")
				.setPositiveButton("Ok", this::openMoreAppsLink)
				.setNegativeButton("Cancel", MainActivity::dismissDialog)
				.create()
				.show();
	}

	private void openMoreAppsLink(DialogInterface dialogInterface, int i) {
		// The store link comes from AdPreferences, not from a fixed string.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adConfig.getPlaystoreUrl())));
	}

	private void openRatePage(DialogInterface dialogInterface, int i) {
		// The market: URI opens the store page for this app's own package.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	private static void dismissDialog(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before initViews and before any banner callback, because onStateChanged reads
		// the banner unit id from it.
		adConfig = new AdPreferences(this);
		setContentView(R.layout.activity_main);
		StatusBarColorHelper.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));

		initViews();

		adManager = new AdManager(MainActivity.this);
		// Requested early so that an interstitial may already be loaded when the style entry is
		// tapped.
		adManager.loadInterstitial();
		// set ad dismissed listener
		adManager.setDismissListener(MainActivity.this);
		adManager.showBanner(adContainer, this, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false during a configuration change, so the shared manager survives a
		// rotation.
		if (isFinishing()) adManager = null;
	}
}
