/*
 * Exercises each tool reached from the tool screen, mostly on a ten-second clip: a test opens the
 * tool, sets its controls, saves with done, then checks the saved file's length, codec or size and
 * the Utils list it was added to. Further tests cover a locale with comma decimals, a typed size
 * of zero, a source file that disappears mid-run, capturing at the very end and the preview poller
 * stopping when the back key leaves a screen.
 */
package com.hd.video.editor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hd.video.editor.lab.Fragment.Resize_Fragment;
import com.hd.video.editor.lab.Fragment.ToolFragment;
import com.hd.video.editor.lab.ProgressBar.AC_Progress_Pie;
import com.hd.video.editor.lab.Utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/** Each tool from the tool screen, on a clip made with ffmpeg. */
public class ToolsTest extends AppHarness {

    @Test
    public void trimSavesTheChosenPart() throws Exception {
        openTools(CLIP, "0:10");
        click(R.id.btn_trim);
        prepareVideo();
        chooseRange(0.25, 0.8);
        // The start at a quarter of ten seconds is 2.5 s, which shows as 00:02.
        assertEquals("00:02", ((TextView) view(R.id.txt_start)).getText().toString());

        String saved = done(Utils.m_videos);
        assertEquals(5.0, seconds(saved), 0.2);
    }

    @Test
    public void speedTwiceHalvesTheLength() throws Exception {
        openTools(CLIP, "0:10");
        click(R.id.btn_speed);
        ((SeekBar) view(R.id.seekBar)).setProgress(60);
        // Bar progress 60 is the 2.0X speed, so the ten-second clip should come out near five
        // seconds.
        assertEquals("2.0X", ((TextView) view(R.id.txtSpeed)).getText().toString());

        String saved = done(Utils.m_videos);
        assertEquals(5.0, seconds(saved), 0.2);
        // The audio track must still be AAC after the speed change.
        assertEquals("aac", probe(saved, "a:0", "codec_name"));
    }

    @Test
    public void speedWorksWhereTheDecimalSeparatorIsAComma() throws Exception {
        openTools(CLIP, "0:10");
        click(R.id.btn_speed);
        // Germany's locale writes decimals with a comma; it is set before the bar moves, so
        // numbers formatted from the speed under the default locale carry a comma, and the result
        // must still be halved.
        Locale.setDefault(Locale.GERMANY);
        ((SeekBar) view(R.id.seekBar)).setProgress(60);

        assertEquals(5.0, seconds(done(Utils.m_videos)), 0.2);
    }

    @Test
    public void soundSavesTheChosenPartAsMp3() throws Exception {
        openTools(CLIP, "0:10");
        click(R.id.btn_sound);
        prepareVideo();
        chooseRange(0.25, 0.8);

        String saved = done(Utils.m_audios);
        assertTrue(saved.endsWith(".mp3"));
        // The first audio stream must really be MP3, not only named .mp3.
        assertEquals("mp3", probe(saved, "a:0", "codec_name"));
        assertEquals(5.0, seconds(saved), 0.2);
    }

    @Test
    public void rotateAQuarterTurnSwapsWidthAndHeight() throws Exception {
        openTools(CLIP, "0:10");
        click(R.id.btn_rotate);
        click(R.id.btn_right);

        String saved = done(Utils.m_videos);
        // A 320x240 clip turned a quarter comes out 240 wide and 320 high.
        assertEquals("240,320", probe(saved, "v:0", "width,height"));
    }

    @Test
    public void rotateAHalfTurnTurnsThePictureAsThePreviewShows() throws Exception {
        openTools(HALVES, "0:2");
        click(R.id.btn_rotate);
        click(R.id.btn_left);
        // Two left quarter turns make the half turn.
        click(R.id.btn_left);

        done(Utils.m_videos);
        // The tool screen prepared the new frame from the result: red and blue change sides.
        Bitmap frame = BitmapFactory.decodeFile(Utils.m_strFrame);
        // Checks a point near each edge on the middle row: x 20 must be mostly blue and x 300
        // mostly red.
        assertTrue(Color.blue(frame.getPixel(20, 120)) > 200 && Color.red(frame.getPixel(20, 120)) < 60);
        assertTrue(Color.red(frame.getPixel(300, 120)) > 200 && Color.blue(frame.getPixel(300, 120)) < 60);
    }

    @Test
    public void resizeSavesTheTypedSizeAndIgnoresZero() throws Exception {
        openTools(CLIP, "0:10");
        click(R.id.btn_resize);
        EditText width = view(R.id.txtWidth);

        width.setText("0");
        width.onEditorAction(EditorInfo.IME_ACTION_DONE);
        click(R.id.lay_bottom);
        // A width of 0 is refused: saving opens no progress dialog and the resize screen stays.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AC_Progress_Pie);
        assertTrue(current() instanceof Resize_Fragment);

        width.setText("160");
        width.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EditText height = view(R.id.txtHeight);
        // Width 160 on a 320x240 clip keeps 4:3, giving height 120.
        assertEquals("120", height.getText().toString());
        // A height typed without the keyboard's Done action counts too, and sets the width.
        height.setText("60");
        String saved = done(Utils.m_videos);
        // Height 60 at 4:3 gives width 60 × 4 / 3 = 80.
        assertEquals("80,60", probe(saved, "v:0", "width,height"));
    }

    @Test
    public void aToolThatFailsSavesNothing() throws Exception {
        openTools(SILENT, "0:4");
        click(R.id.btn_rotate);
        click(R.id.btn_right);
        // The clip goes away while its tool screen is open, so the transcoder fails.
        Path away = Paths.get(SILENT.getPath() + ".away");
        Files.move(SILENT.toPath(), away);
        try {
            click(R.id.lay_bottom);
            // The test waits until the latest dialog has closed before checking that no video was
            // listed.
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restored even when a check fails, so later tests still find the clip.
            Files.move(away, SILENT.toPath());
        }
        assertEquals(0, Utils.m_videos.size());
    }

    @Test
    public void leavingByTheSystemBackKeyStopsThePreviewPoller() throws Exception {
        openTools(CLIP, "0:10");
        for (int tool : new int[] {R.id.btn_trim, R.id.btn_sound, R.id.btn_gif}) {
            click(tool);
            Class<?> screen = current().getClass();
            prepareVideo();
            // Preparing a tool's video starts exactly one poller on that screen.
            assertEquals(1, pollers(screen));
            back();
            assertTrue(current() instanceof ToolFragment);
            // Waited on rather than asserted at once, so the poller may stop some time after the
            // back key is handled.
            await(() -> pollers(screen) == 0);
        }
    }

    @Test
    public void captureSavesTheFrameAtTheChosenTime() throws Exception {
        openTools(CLIP, "0:10");
        click(R.id.btn_capture);
        prepareVideo();
        SeekBar bar = view(R.id.progress_play);
        float y = bar.getHeight() / 2f;
        // 45% of the track between its paddings, that is 4.5 s of ten, shown as 00:04.
        float x = bar.getPaddingLeft() + 0.45f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        drag(bar, x, y);
        assertEquals("00:04", ((TextView) view(R.id.txt_playtime)).getText().toString());

        String saved = done(Utils.m_images);
        assertEquals("mjpeg", probe(saved, "v:0", "codec_name"));
        // For images the duration field holds the file size in Kb.
        assertTrue(Utils.m_images.get(0).strDuration.matches("\\d+Kb"));
        assertTrue(new File(Utils.m_images.get(0).strThumb).exists());
    }

    @Test
    public void captureAtTheVeryEndSavesNothingAndGoesBack() throws Exception {
        openTools(CLIP, "0:10");
        click(R.id.btn_capture);
        prepareVideo();
        SeekBar bar = view(R.id.progress_play);
        // Dragged to the bar's full width, the far end of the clip, 00:10.
        drag(bar, bar.getWidth(), bar.getHeight() / 2f);
        assertEquals("00:10", ((TextView) view(R.id.txt_playtime)).getText().toString());

        click(R.id.lay_bottom);
        // Saving at the very end returns to the tool screen and lists no image.
        await(() -> current() instanceof ToolFragment);
        assertEquals(0, Utils.m_images.size());
    }
}
