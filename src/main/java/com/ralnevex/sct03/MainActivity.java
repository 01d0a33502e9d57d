/*
 * Plays one of fifteen bundled videos in a looping VideoView over a looping background track. The
 * prev and next buttons move a 1-based selection index, the run button plays that selection, and a
 * text view shows its caption. Banner and interstitial ads are loaded in onCreate. While the
 * activity is resumed, a handler message re-posts itself every 60 seconds, and each tick shows the
 * interstitial if one has loaded. onResume starts the timer and playback and onPause cancels both;
 * both rely on the views and players that onCreate sets up.
 */
package com.ralnevex.sct03;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends Activity {
	VideoView vv1 = null;
	Uri uriMovie = null;
	TextView tvInfo = null;
	/**
	 * Index of the video currently loaded in vv1, while chooseMovie is the selection on screen;
	 * both stay in 1..15.
	 */
	int playingMovie = 1;
	int chooseMovie = 1;
	String strTmp = "";
	MediaPlayer mpBackground = null;
	int curPos = 0;
	public static final int MSG_INTERS = 0x00000000;
	public static final int INTERS_INTERVAL = 60000;

	AdRequest adRequest = null;
    public AdView av1=null;
    public InterstitialAd inters=null;

	public final Handler mHandler= new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			if (msg.what==MSG_INTERS) {
				// Rescheduling before showing keeps the 60-second chain alive even when no ad is
				// ready on this tick.
				mHandler.sendEmptyMessageDelayed(MSG_INTERS, INTERS_INTERVAL);
				maybeInters();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// getActionBar returns null under a theme without an action bar; the catch absorbs the
		// resulting exception.
		try {
			getActionBar().hide();
		} catch (Exception e) {}

		mpBackground = MediaPlayer.create(this, R.raw.audio_bk);
		mpBackground.setVolume(0.6f, 0.6f);
		mpBackground.setLooping(true);

		vv1 = findViewById(R.id.vv1);
		uriMovie = Uri.parse("android.resource://" + getPackageName() + "/" +  R.raw.m01);
		vv1.setVideoURI(uriMovie);
		vv1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// The listener stays on the VideoView, so videos later set by clickRun loop as
				// well.
				mp.setLooping(true);
			}
		});

		vv1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// A tap on a stopped video restarts it, and a tap during playback only records the
				// position; returning true consumes every touch event, and updateInfo runs for
				// moves and releases too.
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					if (vv1.isPlaying()) {
						curPos=vv1.getCurrentPosition();
					} else {
						vv1.start();
					}
				}
				updateInfo();
				return true;
			}
		});

		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
		adRequest = new AdRequest.Builder().build();

		av1 = findViewById(R.id.av1);
		av1.loadAd(adRequest);
		inters=new InterstitialAd(this);
		inters.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		inters.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.d("KWY", "onAdLoaded()");
			}

			// Requests a fresh ad after one is dismissed so later timer ticks have something to
			// show.
			public void onAdClosed() {
				inters.loadAd(new AdRequest.Builder().build());
			}
		});
		inters.loadAd(adRequest);
	}
	
	public void onPause() {

		super.onPause(); 
		mHandler.removeMessages(MSG_INTERS);
		vv1.pause();
		if (mpBackground!=null) {
			mpBackground.pause();
		}
	}
	public void onResume() {
		super.onResume(); 
		// Clearing first leaves exactly one pending tick, even if onResume runs again without an
		// intervening onPause.
		mHandler.removeMessages(MSG_INTERS);
		mHandler.sendEmptyMessageDelayed(MSG_INTERS, INTERS_INTERVAL);
		updateInfo();
		vv1.start();
		if (mpBackground!=null) {
			mpBackground.start();
		}
	}
	@Override  
	public void onDestroy() {
		super.onDestroy();
		vv1.stopPlayback(); 
		// The background player is released here, so it cannot be restarted by this instance
		// afterwards.
		mpBackground.stop();
		mpBackground.release();
		vv1 = null; 
	}
	public void clickAd(View v) { 
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp")));
	} 
	
	public void clickPrivacy(View v) {  
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy_policy.html")));
	} 
	public void clickPrev(View v) { 
		if (chooseMovie>1) {
			chooseMovie--;
			updateInfo();
		}
	}
	public void clickNext(View v) { 
		// The upper bound of 15 matches the raw resources m01 to m15 that clickRun indexes into.
		if (chooseMovie<15) {
			chooseMovie++;
			updateInfo();
		}
	}

	public void clickRun(View v) {
		// The same selection only rewinds and replays, without reloading the URI.
		if (chooseMovie==playingMovie) {
			vv1=findViewById(R.id.vv1);
			vv1.seekTo(0);
			vv1.start();
		} else {
			playingMovie=chooseMovie;
			// raw ids m01..m15 are consecutive
			uriMovie = Uri.parse("android.resource://" + getPackageName() + "/" +  (chooseMovie + R.raw.m01 - 1));
			vv1.setVideoURI(uriMovie);
			vv1.start();			
		}
	}
	public void maybeInters() {
		// If no ad has finished loading, this tick is skipped and the next one tries again.
		if (inters.isLoaded()) {
			inters.show();
		}
	}
	public void updateInfo() {
		tvInfo = findViewById(R.id.tvInfo);

		// For example, a chooseMovie of 4 yields "Simulation #4/15:\nStuck nozzle\n"; an index
		// outside 1..15 would get only the header line.
		strTmp="Simulation #"+chooseMovie+"/15:\n";
		if (chooseMovie==1) {
			strTmp+="Intro\n";
		}
		if (chooseMovie==2) {
			strTmp+="Rocket test 1\n";
		}
		if (chooseMovie==3) {
			strTmp+="Rocket test 2\n";
		}
		if (chooseMovie==4) {
			strTmp+="Stuck nozzle\n";
		}
		if (chooseMovie==5) {
			strTmp+="Rocket fail 1\n";
		}
		if (chooseMovie==6) {
			strTmp+="Rocket fail 2\n";
		}
		if (chooseMovie==7) {
			strTmp+="Jump 1\n";
		}
		if (chooseMovie==8) {
			strTmp+="Jump 2\n";
		}
		if (chooseMovie==9) {
			strTmp+="Kitkat Target 1\n";
		}
		if (chooseMovie==10) {
			strTmp+="Kitkat Target 2\n";
		}
		if (chooseMovie==11) {
			strTmp+="Carrier Takeoff 1\n";
		}
		if (chooseMovie==12) {
			strTmp+="Carrier Takeoff 2\n";
		}
		if (chooseMovie==13) {
			strTmp+="Super Loop 1\n";
		}
		if (chooseMovie==14) {
			strTmp+="Super Loop 2\n";
		}
		if (chooseMovie==15) {
			strTmp+="Super Loop 2\nKart Kam\n";
		}
		tvInfo.setText(strTmp);
	}
}
