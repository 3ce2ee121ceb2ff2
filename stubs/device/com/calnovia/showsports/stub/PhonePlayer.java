/* Stand-in for the phone's media player (a device: decoder and speaker), a Robolectric shadow of
 * MediaPlayer registered for every run in robolectric.properties beside PhoneRecorder. A local AMR
 * file, such as the sound PhoneRecorder writes, plays for the length its frames give (20 ms a
 * frame); other sources play as in Robolectric's MediaPlayer. */
package com.calnovia.showsports.stub;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@Implements(MediaPlayer.class)
public class PhonePlayer extends ShadowMediaPlayer {
    /** Bytes of an AMR-NB frame, its header byte included, by frame type (header bits 3-6). */
    private static final int[] FRAME = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    @Implementation
    protected void setDataSource(String path) throws IOException {
        File file = new File(path);
        if (file.isFile()) {
            byte[] sound = Files.readAllBytes(file.toPath());
            if (new String(sound, StandardCharsets.ISO_8859_1).startsWith("#!AMR\n")) {
                int frames = 0;
                for (int at = 6; at < sound.length; at += FRAME[(sound[at] >> 3) & 15]) {
                    frames++;
                }
                addMediaInfo(DataSource.toDataSource(path), new MediaInfo(frames * 20, 0));
            }
        }
        super.setDataSource(path);
    }
}
