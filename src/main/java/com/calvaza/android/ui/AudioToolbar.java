package com.calvaza.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.calvaza.android.u33.R;
import com.calvaza.android.util.AudioService;

/**
 * The audio toolbar (layout audio_toolbar) that the sight and walk screens include: play/pause, previous and next
 * paragraph, the speed label and close. It starts and stops the service for the screen and drives it while bound.
 */
public final class AudioToolbar implements View.OnClickListener {
	public final View bar;
	public final TextView playButton, previousButton, nextButton, speedLabel;
	private final Screen screen;
	/**
	 * Set only through showPlaying; it decides whether the play button pauses or plays.
	 */
	private boolean playing;

	/**
	 * A screen that shows the toolbar: it hears what the service reports, holds the service while bound, and stops
	 * listening.
	 */
	public interface Screen extends AudioService.AudioBroadcastReceiver.AudioActionListener {
		AudioService getAudioService();

		void stopAudio();
	}

	public AudioToolbar(Activity activity, Screen screen) {
		this.screen = screen;
		bar = activity.findViewById(R.id.audio_toolbar);
		playButton = activity.findViewById(R.id.audio_play);
		previousButton = activity.findViewById(R.id.audio_previous);
		nextButton = activity.findViewById(R.id.audio_next);
		speedLabel = activity.findViewById(R.id.audio_speed);
		// All five controls share this listener. The close control is not kept in a field, so it
		// reaches onClick's last branch.
		for (View control : new View[] {playButton, previousButton, nextButton, speedLabel, activity.findViewById(R.id.audio_close)}) {
			control.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View control) {
		if (control == playButton && playing) {
			// paused as a call pauses it
			screen.incomingPhoneCall();
		} else if (control == playButton) {
			// speaking on in the same paragraph
			screen.getAudioService().play();
			// The paragraph buttons' current states are reported back unchanged, so the screen
			// redraws with playback on.
			screen.changeParagraph(previousButton.isEnabled(), nextButton.isEnabled());
		} else if (control == previousButton || control == nextButton) {
			// true moves to the next paragraph, false to the previous one.
			screen.getAudioService().changeParagraph(control == nextButton);
		} else if (control == speedLabel) {
			screen.getAudioService().setPlaybackSpeed();
		} else {
			// Any control not matched above, which leaves only the close control.
			screen.stopAudio();
		}
	}

	/**
	 * Starts and binds AudioService on the text, and registers the screen's receiver for what the service reports.
	 */
	public static void listen(Activity activity, String text, ServiceConnection connection, BroadcastReceiver receiver) {
		// The same intent starts and binds the service, so it is running before the connection is
		// made and is stopped explicitly in stop.
		Intent intent = new Intent(activity, AudioService.class).putExtra(AudioService.SPOKEN_TEXT, text);
		activity.startService(intent);
		activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		// The export flag constant exists only from API 33. Older versions use the two-argument
		// form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, AudioService.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, AudioService.getIntentFilter());
		}
	}

	/**
	 * Stops the service, unbinds and unregisters the receiver; the toolbar goes.
	 */
	public void stop(Activity activity, AudioService service, ServiceConnection connection, BroadcastReceiver receiver) {
		// Call only after listen with the same connection and receiver. Android throws
		// IllegalArgumentException for a connection that is not bound or a receiver that is not
		// registered.
		service.stopService();
		activity.unbindService(connection);
		activity.unregisterReceiver(receiver);
		bar.setVisibility(View.GONE);
	}

	public void showPlaying(boolean playing) {
		// Remembered so the next tap on play knows whether to pause.
		this.playing = playing;
		playButton.setText(playing ? R.string.audio_pause : R.string.audio_play);
	}

	/**
	 * The play/pause state and which paragraph buttons can be used.
	 */
	public void showState(boolean playing, boolean previousAvailable, boolean nextAvailable) {
		showPlaying(playing);
		previousButton.setEnabled(previousAvailable);
		nextButton.setEnabled(nextAvailable);
	}
}
