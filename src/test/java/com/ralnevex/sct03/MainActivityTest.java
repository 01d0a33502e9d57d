/*
 * Robolectric tests of MainActivity, each starting from launch(), which registers the background
 * audio's media info before building the activity and keeps the controller in a field for the
 * lifecycle tests. The tests then drive clicks, touch events, the main looper's clock and
 * lifecycle steps, and check the info text, the video URI and state, both players' states, the
 * logged ad loads and the started intents.
 */
package com.ralnevex.sct03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Appending a raw resource id (an int) gives the exact URI string that the activity is
	 * expected to hand to the video view and the media player.
	 */
	static final String RESOURCE = "android.resource://com.ralnevex.sct03/";
	ActivityController<MainActivity> controller;

	// Robolectric hosts the app: its MediaPlayer knows the background audio only once it is
	// given media info, an hour long so that no looping run outlasts the clock that a test moves.
	MainActivity launch() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RESOURCE + R.raw.audio_bk),
				new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/**
	 * Returns the whole text, so the assertions also check each line's trailing newline.
	 */
	static String info(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.tvInfo)).getText().toString();
	}

	@Test
	public void start() {
		MainActivity activity = launch();
		assertEquals("Simulation #1/15:\nIntro\n", info(activity));
		assertEquals(RESOURCE + R.raw.m01, shadowOf(activity.vv1).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(activity.vv1).getCurrentVideoState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mpBackground).getState());
		assertTrue(activity.mpBackground.isLooping());
		assertFalse(activity.getActionBar().isShowing());
	}

	@Test
	public void prevAndNextChooseWithinOneToFifteen() {
		MainActivity activity = launch();
		View prev = activity.findViewById(R.id.imb_prev);
		View next = activity.findViewById(R.id.imb_next);
		// Prev on the first simulation leaves it at 1, so the index is clamped at the low end.
		prev.performClick();
		assertEquals("Simulation #1/15:\nIntro\n", info(activity));
		next.performClick();
		assertEquals("Simulation #2/15:\nRocket test 1\n", info(activity));
		// From #2, thirteen clicks reach #15, so the fourteenth also checks that next is clamped
		// at the high end.
		for (int i = 0; i < 14; i++) {
			next.performClick();
		}
		assertEquals("Simulation #15/15:\nSuper Loop 2\nKart Kam\n", info(activity));
		prev.performClick();
		assertEquals("Simulation #14/15:\nSuper Loop 2\n", info(activity));
	}

	@Test
	public void runPlaysTheChosenClipAndRestartsThePlayingOne() {
		MainActivity activity = launch();
		ShadowVideoView video = shadowOf(activity.vv1);
		activity.findViewById(R.id.imb_next).performClick();
		activity.findViewById(R.id.imb_fire).performClick();
		assertEquals(RESOURCE + R.raw.m02, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Fire on a clip that is paused mid-way must reset it to 0 and start it again without
		// changing the URI.
		activity.vv1.seekTo(5000);
		activity.vv1.pause();
		activity.findViewById(R.id.imb_fire).performClick();
		assertEquals(0, activity.vv1.getCurrentPosition());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(RESOURCE + R.raw.m02, video.getVideoURIString());

		// Calling the prepared listener with a fresh player checks that the activity turns looping
		// on for whichever player gets prepared.
		MediaPlayer player = new MediaPlayer();
		video.getOnPreparedListener().onPrepared(player);
		assertTrue(player.isLooping());
	}

	@Test
	public void tapRecordsThePositionOrStartsAStoppedVideo() {
		MainActivity activity = launch();
		TextView tvInfo = (TextView) activity.findViewById(R.id.tvInfo);
		activity.vv1.seekTo(1234);
		// The text is cleared first, so the later assertion shows that a tap rewrites the info
		// text.
		tvInfo.setText("");
		// A down event at 1234 ms both stores the position in curPos and leaves the video playing.
		activity.vv1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(1234, activity.curPos);
		assertTrue(activity.vv1.isPlaying());
		assertEquals("Simulation #1/15:\nIntro\n", info(activity));

		// After a pause, a tap must start the stopped video again.
		activity.vv1.pause();
		activity.vv1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(activity.vv1.isPlaying());
	}

	static long adLoads() {
		// Counts the logged onAdLoaded() messages under this tag, one for each interstitial load.
		return ShadowLog.getLogsForTag("KWY").stream().filter(log -> log.msg.equals("onAdLoaded()")).count();
	}

	@Test
	public void interstitialShowsEveryMinuteOnlyWhileResumed() {
		launch();
		// One load happens during launch, then 59 s adds none and the 60th second adds the second
		// load, so the interval is a full minute.
		assertEquals(1, adLoads());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(1, adLoads());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, adLoads());

		controller.pause();
		// While the activity is paused, even two minutes bring no load, so pausing stops the
		// timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertEquals(2, adLoads());

		// Resume is called twice, yet 60 s gives only one more load (3, not 4), so a repeated
		// resume doesn't schedule a second timer.
		controller.resume().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(3, adLoads());
	}

	@Test
	public void pauseResumeAndDestroyDriveBothPlayers() {
		MainActivity activity = launch();
		ShadowVideoView video = shadowOf(activity.vv1);
		ShadowMediaPlayer audio = shadowOf(activity.mpBackground);
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertEquals(ShadowMediaPlayer.State.PAUSED, audio.getState());
		controller.resume();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(ShadowMediaPlayer.State.STARTED, audio.getState());
		// Destroy must put the audio player in END and clear the vv1 field, not just stop the
		// video.
		controller.pause().stop().destroy();
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		assertEquals(ShadowMediaPlayer.State.END, audio.getState());
		assertNull(activity.vv1);
	}

	/**
	 * Finds views by content description, clicks the first match and returns the intent it
	 * started; get(0) throws if no view has that description.
	 */
	static Intent click(MainActivity activity, String description) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, description,
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void adAndPrivacyControlsOpenTheirPages() {
		MainActivity activity = launch();
		Intent ad = click(activity, "More apps");
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.otherapp", ad.getDataString());
		Intent privacy = click(activity, "Privacy");
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("https://privacy.example/privacy_policy.html", privacy.getDataString());
	}
}
