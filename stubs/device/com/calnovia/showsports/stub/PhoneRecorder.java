/* Stand-in for the phone's recorder (a device: camera and microphone), a Robolectric shadow of
 * MediaRecorder registered for every run in robolectric.properties. On stop the output file holds
 * what was recorded: for video (camera source) an MP4 header of the recorded length, and the
 * phone's media stack (Robolectric's MediaPlayer and MediaMetadataRetriever) is given that length
 * and a first frame (plain grey: no camera picture here); for sound an AMR file of silent frames,
 * 20 ms each. The recorded time is the longer of two elapsed times since start: Robolectric's clock
 * (which a run moves by hand) and real time (which the app's own timers count), as a phone's recorder
 * and its app share one clock. As on a phone, a stop before the first frame (within 100 ms of the
 * start) fails and leaves no file. */
package com.calnovia.showsports.stub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

@Implements(MediaRecorder.class)
public class PhoneRecorder extends ShadowMediaRecorder {
    private long began, beganReally;

    @Implementation
    protected void start() {
        super.start();
        began = SystemClock.elapsedRealtime();
        beganReally = System.nanoTime();
    }

    @Implementation
    protected void stop() {
        super.stop();
        int ms = (int) Math.max(SystemClock.elapsedRealtime() - began, (System.nanoTime() - beganReally) / 1000000);
        if (ms < 100) {
            throw new RuntimeException("stop failed: nothing recorded");
        }
        String path = getOutputPath();
        byte[] recorded;
        if (getVideoSource() == MediaRecorder.VideoSource.CAMERA) {
            ByteBuffer mp4 = ByteBuffer.allocate(116).putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
            recorded = mp4.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(ms).array();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
            Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
        } else {
            ByteBuffer amr = ByteBuffer.allocate(6 + ms / 20 * 32).put("#!AMR\n".getBytes());
            for (int at = 6; at < amr.capacity(); at += 32) {
                amr.put(at, (byte) 0x3C); // frame type 7 (12.2 kbit/s): a header byte and 31 bytes
            }
            recorded = amr.array();
        }
        try {
            Files.write(new File(path).toPath(), recorded);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
