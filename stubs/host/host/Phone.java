/*
 * The phone's parts that Robolectric lacks, registered for the start and for each test: the media
 * store (VideoMediaStore) and the media player's knowledge of a file's length, measured with
 * Debian's ffprobe. Robolectric resets the media player's provider between tests.
 */
package host;

import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Phone {
    private Phone() {
    }

    public static void setUp() {
        Robolectric.setupContentProvider(VideoMediaStore.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(Phone::mediaInfo);
    }

    /** The file's length as ffprobe measures it; null (not playable) where ffprobe can't read it. */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        if (path.startsWith("file://")) path = path.substring("file://".length());
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).redirectErrorStream(true).start();
            String seconds;
            try (InputStream out = probe.getInputStream()) {
                seconds = new String(out.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            if (probe.waitFor() != 0) return null;
            return new ShadowMediaPlayer.MediaInfo((int) Math.round(Double.parseDouble(seconds) * 1000), 0);
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return null;
        }
    }
}
