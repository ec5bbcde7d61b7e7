package com.hd.video.editor.lab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.hd.video.editor.lab.Fragment.ToolFragment;
import com.hd.video.editor.lab.ProgressBar.AC_Progress_Pie;
import com.hd.video.editor.lab.Utils.ContentInfo;
import com.hd.video.editor.lab.Utils.Utils;

import host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Starts the app on the phone's stand-ins with clips made by ffmpeg, and drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * The clips are kept between runs and rebuilt only when CLIP is missing.
     */
    static final File CLIPS = new File("/sdcard/vtest");
    /** 10 s, 320x240, with sound. */
    static final File CLIP = new File(CLIPS, "alps/clip.mp4");
    /** 4 s, 320x240, no sound. */
    static final File SILENT = new File(CLIPS, "Beach/silent.mp4");
    /** 2 s, left half red, right half blue, no sound. */
    static final File HALVES = new File(CLIPS, "Beach/halves.mp4");

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    final Locale locale = Locale.getDefault();

    @Before
    public void startApp() throws Exception {
        // makeClips deletes the folder and makes all three clips again.
        if (!CLIP.exists()) makeClips();
        // Each test starts with an empty output folder, so results and data.db from earlier tests
        // never show.
        delete(new File(Utils.OUT_FOLDER_PATH));
        // Must run before the activity is built.
        Phone.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    static void makeClips() throws Exception {
        delete(CLIPS);
        CLIP.getParentFile().mkdirs();
        SILENT.getParentFile().mkdirs();
        // testsrc at 320x240 and 25 fps, with a 440 Hz tone; -shortest ends the file with the
        // shorter stream, and both are 10 s.
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=10", "-shortest", "-pix_fmt", "yuv420p", CLIP.getPath());
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=4",
                "-pix_fmt", "yuv420p", SILENT.getPath());
        // A 160x240 red picture padded on the right with blue to 320x240, so the left half is red.
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=red:size=160x240:rate=25:duration=2",
                "-vf", "pad=320:240:0:0:blue", "-pix_fmt", "yuv420p", HALVES.getPath());
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain or missing file, which ends the recursion.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    static String run(String... command) throws IOException, InterruptedException {
        // stderr is merged in, so a failed assert shows the tool's own errors.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read in full before waitFor, so the process cannot stall on a full pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertTrue(String.join(" ", command) + ": " + out, process.waitFor() == 0);
        return out;
    }

    /** One stream's or the container's field, as ffprobe reads it: "v:0 width", "format duration". */
    static String probe(String path, String stream, String field) throws Exception {
        // csv=p=0 prints bare values joined by commas, such as "320,240".
        return stream.equals("format")
                ? run("ffprobe", "-v", "error", "-show_entries", "format=" + field, "-of", "csv=p=0", path)
                : run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", "stream=" + field,
                        "-of", "csv=p=0", path);
    }

    static double seconds(String path) throws Exception {
        return Double.parseDouble(probe(path, "format", "duration"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    <T extends View> T view(int id) {
        return current().getView().findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    void back() {
        activity.onBackPressed();
        idle();
    }

    /** Idles the main looper until the condition holds, while tasks run in the background. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 60 s.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            // Time moves on for the main thread too, so frames are drawn and delayed messages run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A real sleep lets background threads make progress between idles.
            Thread.sleep(50);
        }
    }

    /**
     * How many live threads run code of the screen's inner classes: its polling threads. A thread
     * just started shows no frames yet, so the most seen over 200 ms counts.
     */
    static long pollers(Class<?> screen) {
        long most = 0;
        // Five samples 40 ms apart cover the 200 ms.
        for (int i = 0; i < 5; i++, LockSupport.parkNanos(40_000_000))
            most = Math.max(most, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().startsWith(screen.getName() + "$"))).count());
        return most;
    }

    /** The player reports the clip ready, as the device does once it has prepared it. */
    void prepareVideo() {
        VideoView video = view(R.id.videoView);
        // A real player for the same path supplies the duration the shadow reports.
        MediaPlayer player = MediaPlayer.create(activity, Uri.parse(Utils.m_strVideo));
        ShadowVideoView shadow = shadowOf(video);
        shadow.setDuration(player.getDuration());
        shadow.getOnPreparedListener().onPrepared(player);
        idle();
    }

    /** A finger goes down at the first point, moves through the others and lifts at the last. */
    static void drag(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Events are stamped i ms apart. Points go straight from one to the next, with nothing
            // in between.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, xy[i], xy[i + 1], 0));
        }
        int last = xy.length - 2;
        // last is the index of the final x, so the finger lifts at the last point.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + last + 1, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
        idle();
    }

    /** Drags the range bar's thumbs to the given shares of the bar, start first. */
    void chooseRange(double start, double end) {
        View bar = view(R.id.rangeSeekBar);
        // Thumb centres sit one radius in from each end, so a share s maps to radius + s * (width
        // - 2 * radius). With a width of 600 and a radius of 24, 0.5 gives 300.
        float radius = 12 * activity.getResources().getDisplayMetrics().density;
        float y = bar.getHeight() / 2f;
        // The start thumb is taken from the left end and the end thumb from the right end.
        drag(bar, radius, y, (float) (radius + start * (bar.getWidth() - 2 * radius)), y);
        drag(bar, bar.getWidth() - radius, y, (float) (radius + end * (bar.getWidth() - 2 * radius)), y);
    }

    /** Taps done with the pie shown while the task runs; answers the one item it saved in the list. */
    String done(List<ContentInfo> results) throws Exception {
        click(R.id.lay_bottom);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AC_Progress_Pie);
        // Waits for the task to return to the tool screen with exactly one result.
        await(() -> current() instanceof ToolFragment && results.size() == 1);
        String saved = results.get(0).strFile;
        assertTrue(new File(saved).exists());
        // The index file must list the saved path.
        assertTrue(new String(Files.readAllBytes(Paths.get(Utils.OUT_FOLDER_PATH, "data.db"))).contains(saved));
        return saved;
    }

    /** Home -> folders -> the clip's folder -> the clip (known by its length): the clip's tool screen. */
    void openTools(File clip, String length) {
        click(R.id.btn_videos);
        tapCover(clip.getParentFile().getName());
        tapCover(length);
    }

    /** Taps the cover of the grid item whose text (a folder's name, a video's length) is the one given. */
    void tapCover(String text) {
        // Relies on the grid being the second child of the screen's root.
        ViewGroup grid = (ViewGroup) ((ViewGroup) current().getView()).getChildAt(1);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            // Folders show their name and videos their length in the same field.
            if (((TextView) item.findViewById(R.id.video_duration)).getText().toString().equals(text)) {
                item.findViewById(R.id.cover_image).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }
}
