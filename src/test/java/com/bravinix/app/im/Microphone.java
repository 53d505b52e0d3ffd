package com.bravinix.app.im;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

/**
 * Stand-in for the device's microphone (Robolectric records nothing): when the app stops a recording, the file it
 * asked MediaRecorder to write gets a short sound clip, CLIP, one second of silence in AMR-NB (the format the app
 * records: "#!AMR\n" and 50 frames of 20 ms). Set per test class with @Config(shadows = Microphone.class). The
 * player side (Robolectric plays nothing either) is set in @Before with
 * ShadowMediaPlayer.setMediaInfoProvider(Microphone::playback): every sound lasts as long as CLIP.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
	public static final byte[] CLIP = clip();

	static byte[] clip() {
		byte[] header = "#!AMR\n".getBytes();
		byte[] b = new byte[header.length + 50 * 32];
		System.arraycopy(header, 0, b, 0, header.length);
		for (int f = 0; f < 50; f++)
			b[header.length + f * 32] = 0x3C; // frame header: mode 7 (12.2 kbit/s), 31 bytes of (silent) speech bits
		return b;
	}

	public static ShadowMediaPlayer.MediaInfo playback(DataSource source) {
		return new ShadowMediaPlayer.MediaInfo(1000, 0);
	}

	@Override
	@Implementation
	protected void stop() {
		super.stop();
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(CLIP);
		} catch (Exception e) {
			throw new IllegalStateException("can't write the recording " + getOutputPath(), e);
		}
	}
}
