/*
 * Opens the crop tool on the 10-second clip and converts frame pixels to view coordinates with the
 * same fit-and-centre arithmetic Crop_Image_View uses. It drags corners and the inside of the
 * rectangle, checks getCropRect, and checks the size of the saved video.
 */
package com.hd.video.editor.lab;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.hd.video.editor.lab.Crop.Crop_Image_View;
import com.hd.video.editor.lab.Utils.Utils;

import org.junit.Test;

/** Cropping to the rectangle the user drags over the frame (320x240). */
public class CropTest extends AppHarness {
    Crop_Image_View crop;
    float scale, left, top;

    void openCrop() {
        openTools(CLIP, "0:10");
        click(R.id.btn_crop);
        crop = view(R.id.CropWindow);
        // This mirrors getScale and the offsets; a 640x600 view, for example, gives a scale of 2,
        // a left offset of 0 and a top offset of 60.
        scale = Math.min(crop.getWidth() / 320f, crop.getHeight() / 240f);
        left = (crop.getWidth() - 320 * scale) / 2;
        top = (crop.getHeight() - 240 * scale) / 2;
    }

    /** A drag between two points of the frame, in its pixels. */
    void dragOnFrame(float fromX, float fromY, float toX, float toY) {
        drag(crop, left + fromX * scale, top + fromY * scale, left + toX * scale, top + toY * scale);
    }

    @Test
    public void cropSavesTheDraggedRectangle() throws Exception {
        openCrop();
        // The rectangle starts over the middle half, (80,60)-(240,180); its corner goes to (300,220).
        dragOnFrame(240, 180, 300, 220);
        // Only the dragged corner's edges move: right becomes 300 and bottom becomes 220.
        assertEquals(new Rect(80, 60, 300, 220), crop.getCropRect());

        String saved = done(Utils.m_videos);
        // ffprobe reports the saved stream at 220x160, the rectangle's size.
        assertEquals("220,160", probe(saved, "v:0", "width,height"));
    }

    @Test
    public void theRectangleStaysInsideThePicture() {
        openCrop();
        // The right edge is clamped to the width of 320 and the bottom to the height of 240.
        dragOnFrame(240, 180, 900, 700);
        assertEquals(new Rect(80, 60, 320, 240), crop.getCropRect());

        // This drag starts inside the rectangle, away from the corners, so the whole rectangle
        // moves, and the offset is clamped to -80 and -60 to stay in the picture.
        dragOnFrame(200, 150, -400, -300);
        assertEquals(new Rect(0, 0, 240, 180), crop.getCropRect());

        // Point (0,0) is near both the left and top edges, so it is a corner; left is clamped to
        // 240 - 16 = 224 and top to 180 - 16 = 164, which leaves 16 by 16, with 1 pixel allowed
        // for rounding.
        dragOnFrame(0, 0, 230, 175);
        assertEquals(16, crop.getCropRect().width(), 1);
        assertEquals(16, crop.getCropRect().height(), 1);
    }
}
