/*
 * Tests navigation from the start screen through the phone's video folders and a folder's videos
 * to the tool screen, checking which fragment is shown at each step, what the grids display, the
 * frame file prepared and where the back key leads. The start test also writes an index file and
 * rebuilds MainActivity to check that it is read into Utils.m_videos.
 */
package com.hd.video.editor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hd.video.editor.lab.Fragment.FolderFragment;
import com.hd.video.editor.lab.Fragment.Main_Fragment;
import com.hd.video.editor.lab.Fragment.ToolFragment;
import com.hd.video.editor.lab.Fragment.folderFileList;
import com.hd.video.editor.lab.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** Start, the phone's video folders, a folder's videos, the tool screen. */
public class HomeAndFoldersTest extends AppHarness {

    /**
     * Collects the video_duration text of each row the grid currently holds as a child view; the
     * grid is taken to be the second child of the current fragment's root view.
     */
    List<String> gridTexts() {
        RecyclerView grid = (RecyclerView) ((android.view.ViewGroup) current().getView()).getChildAt(1);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            texts.add(((TextView) grid.getChildAt(i).findViewById(R.id.video_duration)).getText().toString());
        return texts;
    }

    @Test
    public void startsOnHomeWithWorkspaceAndLoadsTheIndex() throws Exception {
        assertTrue(current() instanceof Main_Fragment);
        assertTrue(new File(Utils.OUT_FOLDER_PATH).isDirectory());

        // One record of four &-separated fields followed by blank lines; exactly one entry is
        // expected after the reload, so the blank lines must add nothing.
        try (FileWriter db = new FileWriter(Utils.OUT_FOLDER_PATH + "/data.db")) {
            db.write("/sdcard/video_editor/a.mp4&12/01/2026 10:00:00&00:05&/sdcard/video_editor/thumb_a.jpg\n\n\n\n");
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the main looper's queued work so the index has been read before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Utils.m_videos.size());
        assertEquals("00:05", Utils.m_videos.get(0).strDuration);
    }

    @Test
    public void listsEveryVideoFolderSortedIgnoringCase() {
        click(R.id.btn_videos);
        assertTrue(current() instanceof FolderFragment);
        List<String> folders = gridTexts();
        assertTrue(folders.toString(), folders.indexOf("alps") >= 0);
        // alps directly before Beach proves that case is ignored: by plain char codes the capital
        // B would sort first.
        assertEquals(folders.indexOf("alps") + 1, folders.indexOf("Beach"));

        back();
        assertTrue(current() instanceof Main_Fragment);
    }

    @Test
    public void showsAFoldersVideosWithTheirLengths() {
        click(R.id.btn_videos);
        tapCover("Beach");
        assertTrue(current() instanceof folderFileList);
        // Expected in this order and format, minutes then seconds without zero padding.
        assertEquals(List.of("0:4", "0:2"), gridTexts());

        back();
        assertTrue(current() instanceof FolderFragment);
    }

    @Test
    public void opensTheToolScreenWithTheFramePrepared() {
        openTools(SILENT, "0:4");
        assertTrue(current() instanceof ToolFragment);
        assertEquals(SILENT.getPath(), Utils.m_strVideo);
        assertEquals(320, BitmapFactory.decodeFile(Utils.m_strFrame).getWidth());

        click(R.id.btn_sound);
        // SILENT has no audio track, so the sound tool is refused with a toast and the screen
        // stays.
        assertEquals("Video has no sound !", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof ToolFragment);

        back();
        assertTrue(current() instanceof folderFileList);
    }
}
