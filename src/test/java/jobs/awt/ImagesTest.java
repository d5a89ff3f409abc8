/*
 * Checks images as the Mac runtime makes them. The first test makes an offscreen image of a shown
 * canvas and an image from a MemoryImageSource, loads the second and reads its pixels back, and
 * draws both on the canvas. The second builds rasters through MacDirectColorModel for 32-bit and
 * 16-bit pixels on both kinds of storage. The third reads the writable flag that the appearance
 * code leaves on the configuration of a menu texture's image.
 */
package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.internal.awt.graphics.AppearanceCarbon;
import com.apple.mrj.internal.awt.graphics.VBIGraphicsConfiguration;
import com.apple.mrj.internal.awt.graphics.VImage;
import com.apple.mrj.swing.AbstractTheme;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.MacDirectColorModel;
import java.awt.image.MacGWorldDataBuffer;
import java.awt.image.MacWritableIntRaster;
import java.awt.image.MacWritableShortRaster;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.awt.image.WritableRaster;

import org.junit.jupiter.api.Test;

/**
 * Images: offscreen images of a component, images from a producer, the Mac rasters, and what the
 * runtime keeps for an image.
 */
class ImagesTest extends AWTJob {

    @Test
    void offscreenAndProducedImagesAreMadeAndDrawn() throws Exception {
        Canvas canvas = place(new Canvas(), 10, 10, 100, 50);
        show(10, 40, 200, 100, canvas);

        // The offscreen image must be a BufferedImage, of the type checked below, before anything
        // is drawn into it.
        Image offscreen = canvas.createImage(20, 10);
        BufferedImage buffered = assertInstanceOf(BufferedImage.class, offscreen);
        assertEquals(BufferedImage.TYPE_INT_ARGB_PRE, buffered.getType()); // the window's depth, 32
        Graphics drawing = offscreen.getGraphics();
        drawing.setColor(Color.green);
        drawing.fillRect(0, 0, 5, 5);
        drawing.dispose();

        // Four pixels, row-major with a scan width of 2, so index 3 is the bottom-right pixel,
        // which the grabber must return unchanged.
        int[] pixels = { 0xFF00FF00, 0xFF00FF00, 0xFFFF0000, 0xFFFF0000 };
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image produced = toolkit.createImage(new MemoryImageSource(2, 2, pixels, 0, 2));
        assertInstanceOf(VImage.class, produced);
        // Width and height of -1 ask for the image at its own size; an image from memory must be
        // ready at once, so prepareImage returns true even with no observer.
        assertTrue(toolkit.prepareImage(produced, -1, -1, null));
        assertTrue((toolkit.checkImage(produced, -1, -1, null) & ImageObserver.ALLBITS) != 0);
        assertEquals(2, produced.getWidth(null));
        // The grabber asks for all 2 by 2 pixels in the default RGB model and waits up to 5000 ms
        // for them.
        PixelGrabber grabber = new PixelGrabber(produced, 0, 0, 2, 2, true);
        assertTrue(grabber.grabPixels(5000));
        assertEquals(0xFFFF0000, ((int[]) grabber.getPixels())[3]);

        Graphics g = canvas.getGraphics();
        assertTrue(g.drawImage(produced, 0, 0, null));
        // The 20 by 10 offscreen image is stretched to 40 by 20 at (10, 0); only that the call
        // completes is checked.
        g.drawImage(offscreen, 10, 0, 40, 20, null); // scaled, through the pen
        g.dispose();
    }

    @Test
    void macDirectColorModelMakesRastersOnGWorldAndMallocStorage() {
        // Both kinds of storage must give the same raster classes, buffer and sizes.
        for (boolean gworld : new boolean[] { true, false }) {
            MacDirectColorModel model = new MacDirectColorModel(gworld, 32, 0xFF0000, 0xFF00, 0xFF, 0xFF000000);
            // A 32-bit model must give an int raster backed by a GWorld data buffer, asked here
            // for 4 by 3 pixels.
            WritableRaster raster = model.createCompatibleMacWritableRaster(4, 3);
            assertInstanceOf(MacWritableIntRaster.class, raster);
            MacGWorldDataBuffer buffer = assertInstanceOf(MacGWorldDataBuffer.class, raster.getDataBuffer());
            assertEquals(32, buffer.getPixelSize());
            // Wrapping the raster in a BufferedImage checks that model and raster agree; the
            // image's size comes from the raster, 4 by 3.
            BufferedImage image = new BufferedImage(model, raster, false, null);
            assertEquals(4, image.getWidth());
            assertEquals(3, image.getHeight());

            MacDirectColorModel model16 = new MacDirectColorModel(gworld, 16, 0x7C00, 0x3E0, 0x1F, 0);
            // The 16-bit model must give a short raster instead.
            assertInstanceOf(MacWritableShortRaster.class, model16.createCompatibleMacWritableRaster(4, 3));
        }
        assertNotNull(MacDirectColorModel.GetWrappedGWorldImage(0, 32, 4, 3, false));
    }

    @Test
    void anImageKeepsWhatTheRuntimeSetsOnItsConfiguration() {
        AbstractTheme.initialize(); // the appearance, as the look and feel loads it
        BufferedImage texture = AppearanceCarbon.GetTexturePaintForMenu(false, false).getImage();
        // AppearanceCarbon marked the texture's image not writable, for the texture cache
        VBIGraphicsConfiguration configuration = (VBIGraphicsConfiguration) MacDirectColorModel.GetImageConfiguration(texture);
        assertFalse(configuration.getWritable());
    }
}
