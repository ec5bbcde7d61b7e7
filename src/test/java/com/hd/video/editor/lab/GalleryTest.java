/*
 * Saves results through Utils' temp-file calls, then drives the gallery's tabs, its two players,
 * share mode and delete mode. It checks Utils' four static lists, the files on disk and the
 * data.db index. Several tests end by tapping the video tab, because the last tab is kept and the
 * next test's gallery expects to open on videos.
 */
package com.hd.video.editor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.hd.video.editor.lab.Fragment.Gallery_Fragment;
import com.hd.video.editor.lab.Fragment.Main_Fragment;
import com.hd.video.editor.lab.Fragment.My_Player_Fragment;
import com.hd.video.editor.lab.Fragment.My_Player_Gif_Fragment;
import com.hd.video.editor.lab.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/** The gallery of saved results, its players, sharing and deleting. */
public class GalleryTest extends AppHarness {
    static final String OUT = Utils.OUT_FOLDER_PATH;
    static final int[] TABS = {R.id.tab_video, R.id.tab_image, R.id.tab_audio, R.id.tab_gif};

    /** Saves one result of each kind through the app's own calls, as the tools do. */
    void saveOneOfEach() throws Exception {
        // prepareFrame produces Utils.m_strFrame, which is copied below as the image result.
        Utils.prepareFrame(CLIP.getPath());
        // Each save call takes the temp file of its kind from the output folder and adds an entry
        // to that kind's list.
        Files.copy(CLIP.toPath(), Paths.get(OUT, "temp.mp4"));
        Utils.saveTempVideo();
        Files.copy(Paths.get(Utils.m_strFrame), Paths.get(OUT, "temp.jpg"));
        Utils.saveTempImage();
        // This takes the first 3 seconds with video dropped, which gives the 00:03 audio length
        // checked later.
        run("ffmpeg", "-loglevel", "error", "-i", CLIP.getPath(), "-t", "3", "-vn", OUT + "/temp.mp3");
        Utils.saveTempAudio();
        // One second at 5 frames per second gives a five-frame GIF, and its length is passed in as
        // 00:01.
        run("ffmpeg", "-loglevel", "error", "-i", CLIP.getPath(), "-t", "1", "-vf", "fps=5", OUT + "/temp.gif");
        Utils.saveTempGif("00:01");
    }

    void openGallery() {
        click(R.id.btn_gallery);
        assertTrue(current() instanceof Gallery_Fragment);
    }

    void tapItem(int position) {
        ListView list = view(R.id.listVieo);
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
    }

    String title() {
        return ((TextView) view(R.id.txt_title)).getText().toString();
    }

    int drawableOf(int id) {
        // The drawable's source resource id lets tab icons be compared as ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsListTheSavedItemsAndTheLastTabIsKept() throws Exception {
        saveOneOfEach();
        openGallery();
        assertEquals("Video List", title());
        View cell = ((ListView) view(R.id.listVieo)).getChildAt(0);
        assertEquals(Utils.m_videos.get(0).strDate, ((TextView) cell.findViewById(R.id.txtDate)).getText().toString());
        // The clip is 10 seconds long, so its length reads 00:10.
        assertEquals("00:10", ((TextView) cell.findViewById(R.id.txtLength)).getText().toString());
        // Picasso loads the thumbnail in the background.
        await(() -> ((ImageView) cell.findViewById(R.id.imgThumb)).getDrawable() != null);

        click(R.id.tab_audio);
        assertEquals("Sound List", title());
        // The chosen tab shows its 0 icon and the others show their 1 icon.
        assertEquals(R.drawable.tab_sound0, drawableOf(R.id.img_sound));
        assertEquals(R.drawable.tab_video1, drawableOf(R.id.img_video));
        assertEquals("00:03", Utils.m_audios.get(0).strDuration);
        assertEquals(1, ((ListView) view(R.id.listVieo)).getCount());

        back();
        assertTrue(current() instanceof Main_Fragment);
        // After a restart the index is read back from data.db, and the gallery opens on the last tab.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        openGallery();
        assertEquals("Sound List", title());
        assertEquals(1, Utils.m_videos.size());
        assertEquals(1, Utils.m_gifs.size());
        click(R.id.tab_video);
    }

    @Test
    public void itemsOpenInThePlayersOrAnotherApp() throws Exception {
        saveOneOfEach();
        openGallery();
        tapItem(0);
        assertTrue(current() instanceof My_Player_Fragment);
        assertEquals(Utils.m_videos.get(0).strFile, shadowOf((VideoView) view(R.id.videoView)).getVideoPath());
        // The player starts playing on open, so its button first shows pause, and a click turns it
        // to play.
        assertEquals(R.drawable.btn_video_pause, shadowOf(view(R.id.btn_play).getBackground()).getCreatedFromResId());
        click(R.id.btn_play);
        assertEquals(R.drawable.btn_video_play, shadowOf(view(R.id.btn_play).getBackground()).getCreatedFromResId());
        prepareVideo();
        SeekBar bar = view(R.id.progress_play);
        // A tap halfway along the track, between the paddings, is half of 10 seconds, so the
        // position is about 5000 ms within 300.
        drag(bar, bar.getPaddingLeft() + 0.5f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), bar.getHeight() / 2f);
        assertEquals(5000, ((VideoView) view(R.id.videoView)).getCurrentPosition(), 300);
        back();
        assertTrue(current() instanceof Gallery_Fragment);

        click(R.id.tab_gif);
        tapItem(0);
        assertTrue(current() instanceof My_Player_Gif_Fragment);
        // The GIF is shown through HTML in a WebView whose img src points at the file.
        assertTrue(shadowOf((WebView) view(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("src=\"file:///" + Utils.m_gifs.get(0).strFile + "\""));
        back();

        click(R.id.tab_image);
        tapItem(0);
        // Images and audio are not played in the app; a tap starts ACTION_VIEW with the file's URI
        // and a wildcard type.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(Utils.m_images.get(0).strFile)), view.getData());
        assertEquals("image/*", view.getType());

        click(R.id.tab_audio);
        tapItem(0);
        view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(Utils.m_audios.get(0).strFile)), view.getData());
        assertEquals("audio/*", view.getType());
        click(R.id.tab_video);
    }

    @Test
    public void thePlayersPollerRunsOnceAndEndsWithItsScreen() throws Exception {
        Utils.prepareFrame(CLIP.getPath());
        Files.copy(CLIP.toPath(), Paths.get(OUT, "temp.mp4"));
        Utils.saveTempVideo();
        openGallery();
        tapItem(0);
        prepareVideo();
        // The player prepares again when its surface comes back.
        prepareVideo();
        assertEquals(1, pollers(My_Player_Fragment.class));
        // The activity ends without the player's own back.
        controller.pause().stop().destroy();
        await(() -> pollers(My_Player_Fragment.class) == 0);
    }

    @Test
    public void savesTwelveHoursApartOnOneDayGetDifferentNames() {
        TimeZone zone = TimeZone.getDefault();
        // At 15 UTC, for example, GMT-15 reads 00:xx and GMT-3 reads 12:xx on the same date, so
        // the two hashes must differ.
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        try {
            // The same moment just after midnight in one zone and just after noon in another.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", -hour)));
            String morning = Utils.getHashString();
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - hour)));
            assertNotEquals(morning, Utils.getHashString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void shareModeSendsTheTappedItemsFile() throws Exception {
        saveOneOfEach();
        openGallery();
        click(R.id.btn_share);
        // In share mode the title names the mode, share and remove are hidden, and only cancel
        // remains.
        assertEquals("Video Share", title());
        assertEquals(View.GONE, view(R.id.btn_share).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_remove).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_cancel).getVisibility());

        String[] types = {"video/*", "image/jpg", "audio/*", "image/gif"};
        String[] files = {Utils.m_videos.get(0).strFile, Utils.m_images.get(0).strFile,
                Utils.m_audios.get(0).strFile, Utils.m_gifs.get(0).strFile};
        for (int tab = 0; tab < 4; tab++) {
            if (tab > 0) click(TABS[tab]);
            tapItem(0);
            // Each tap in share mode starts a chooser that wraps an ACTION_SEND carrying the
            // file's URI as EXTRA_STREAM.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(types[tab], send.getType());
            assertEquals(Uri.fromFile(new File(files[tab])), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        click(R.id.tab_video);
    }

    @Test
    public void deleteModeAsksThenRemovesTheFileThumbnailAndEntry() throws Exception {
        Utils.prepareFrame(CLIP.getPath());
        Files.copy(CLIP.toPath(), Paths.get(OUT, "temp.mp4"));
        Utils.saveTempVideo();
        File video = new File(Utils.m_videos.get(0).strFile);
        File thumb = new File(Utils.m_videos.get(0).strThumb);
        openGallery();
        click(R.id.btn_remove);
        assertEquals("Video Delete", title());

        tapItem(0);
        // Cancelling keeps the file, the thumbnail and the list entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(video.exists() && thumb.exists());
        assertEquals(1, Utils.m_videos.size());

        tapItem(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming removes the video file, its thumbnail, the list entry and its text in
        // data.db, and leaves the list view empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(video.exists() || thumb.exists());
        assertEquals(0, Utils.m_videos.size());
        assertFalse(new String(Files.readAllBytes(Paths.get(OUT, "data.db"))).contains(video.getPath()));
        assertEquals(0, ((ListView) view(R.id.listVieo)).getCount());
    }
}
