/*
 * Tests the GIF tool end to end: each test opens the tool screen on a ten-second clip, chooses
 * part of it and saves, then checks the entry added to Utils.m_gifs and reads the written file
 * back through javax.imageio.
 */
package com.hd.video.editor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hd.video.editor.lab.Utils.Utils;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/** A GIF of the chosen part of the clip. */
public class GifTest extends AppHarness {
    @Test
    public void gifOfTheChosenPartLoopsAtTenFramesASecond() throws Exception {
        openTools(CLIP, "0:10");
        click(R.id.btn_gif);
        prepareVideo();
        // A quarter to a half of ten seconds; the test expects 20 frames, give or take one, and a
        // listed length of 00:02.
        chooseRange(0.25, 0.5);

        String saved = done(Utils.m_gifs);
        assertEquals("00:02", Utils.m_gifs.get(0).strDuration);
        assertTrue(new File(Utils.m_gifs.get(0).strThumb).exists());
        assertFalse(new File(Utils.OUT_FOLDER_PATH, "temp001.jpg").exists());

        byte[] gif = Files.readAllBytes(Paths.get(saved));
        // ISO-8859-1 maps each byte to exactly one char, so the binary file can be searched as
        // text for its GIF89a header and, below, for the NETSCAPE2.0 looping block.
        assertTrue(new String(gif, StandardCharsets.ISO_8859_1).startsWith("GIF89a"));
        assertTrue(new String(gif, StandardCharsets.ISO_8859_1).contains("NETSCAPE2.0"));
        ImageReader reader = read(saved);
        assertEquals(20, reader.getNumImages(true), 1);
        assertEquals(320, reader.getWidth(0));
        assertEquals(240, reader.getHeight(0));
    }

    @Test
    public void gifWorksWhereDigitsAreNotAscii() throws Exception {
        openTools(CLIP, "0:10");
        click(R.id.btn_gif);
        prepareVideo();
        // Set after the video is prepared and before the range is chosen, so anything formatted
        // with the default locale while choosing and saving may use digits that are not ASCII.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        chooseRange(0, 0.1);

        assertEquals(10, read(done(Utils.m_gifs)).getNumImages(true), 1);
        assertFalse(new File(Utils.OUT_FOLDER_PATH, "temp001.jpg").exists());
    }

    static ImageReader read(String gif) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        // getNumImages(true) in the callers scans the whole stream to count every frame.
        reader.setInput(ImageIO.createImageInputStream(new File(gif)));
        return reader;
    }
}
