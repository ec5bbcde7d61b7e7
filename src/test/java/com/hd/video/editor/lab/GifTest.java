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

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Job 11: a GIF of the chosen part of the clip. */
public class GifTest extends AppHarness {
    @Test
    public void gifOfTheChosenPartLoopsAtTenFramesASecond() throws Exception {
        openTools(CLIP, "0:10");
        click(R.id.btn_gif);
        prepareVideo();
        chooseRange(0.25, 0.5);

        String saved = done(Utils.m_gifs);
        assertEquals("00:02", Utils.m_gifs.get(0).strDuration);
        assertTrue(new File(Utils.m_gifs.get(0).strThumb).exists());
        assertFalse(new File(Utils.OUT_FOLDER_PATH, "temp001.jpg").exists());

        byte[] gif = Files.readAllBytes(Paths.get(saved));
        assertTrue(new String(gif, StandardCharsets.ISO_8859_1).startsWith("GIF89a"));
        assertTrue(new String(gif, StandardCharsets.ISO_8859_1).contains("NETSCAPE2.0"));
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(saved))) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            assertEquals(20, reader.getNumImages(true), 1);
            assertEquals(320, reader.getWidth(0));
            assertEquals(240, reader.getHeight(0));
        }
    }
}
