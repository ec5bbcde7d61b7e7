package com.hd.video.editor.lab.Utils;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ColorQuantizer;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.KMeansQuantizer;
import com.squareup.gifencoder.MedianCutQuantizer;
import com.squareup.gifencoder.UniformQuantizer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes an animated GIF89a, one image per added frame, through com.squareup.gifencoder.
 * The first frame sets the picture's size. Each call answers false when writing failed.
 */
public class GifEncoder {
    /**
     * The default of 0 loops forever.
     */
    int m_nRepeat = 0;
    float m_fFrameRate = 10;
    int m_nQuality = 10;
    OutputStream m_out;
    com.squareup.gifencoder.GifEncoder m_encoder;

    /**
     * How many times the animation plays again; 0 loops forever.
     */
    public void setRepeat(int nRepeat) {
        m_nRepeat = nRepeat;
    }

    /**
     * Each frame is shown for 1/fps seconds.
     */
    public void setFrameRate(float fps) {
        m_fFrameRate = fps;
    }

    /**
     * 1 chooses the palette most finely (and slowest); 10 and above a quicker median cut; 20 and
     * above a fixed uniform palette.
     */
    public void setQuality(int nQuality) {
        m_nQuality = nQuality;
    }

    public boolean start(OutputStream out) {
        m_out = out;
        // The encoder is cleared so that the first frame written to this stream fixes its size
        // again.
        m_encoder = null;
        return out != null;
    }

    public boolean addFrame(Bitmap frame) {
        int nWidth = frame.getWidth(), nHeight = frame.getHeight();
        // The frame is read as ARGB ints, one row after another, with the stride equal to the
        // width.
        int[] pixels = new int[nWidth * nHeight];
        frame.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);

        // Quality below 10 uses k-means, 10 to 19 median cut, and 20 or more a uniform palette.
        ColorQuantizer quantizer = m_nQuality < 10 ? KMeansQuantizer.INSTANCE
                : m_nQuality < 20 ? MedianCutQuantizer.INSTANCE : UniformQuantizer.INSTANCE;
        ImageOptions options = new ImageOptions()
                .setColorQuantizer(quantizer)
                .setDelay(Math.round(1000 / m_fFrameRate), TimeUnit.MILLISECONDS);
        try {
            // Built lazily, because the width and height are only known from the first frame.
            if (m_encoder == null)
                m_encoder = new com.squareup.gifencoder.GifEncoder(m_out, nWidth, nHeight, m_nRepeat);
            m_encoder.addImage(pixels, nWidth, options);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        try {
            // With no frames added, only the flush happens. The stream is flushed, not closed.
            if (m_encoder != null) m_encoder.finishEncoding();
            m_out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
