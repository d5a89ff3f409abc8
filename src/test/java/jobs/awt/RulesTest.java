/*
 * Checks, by direct calls, the rules the toolkit's jobs depend on: a second VToolkit cannot be
 * made; VToolkit's static image checks answer for foreign, zero-size and failed images;
 * VClipboard.check turns result codes into Java throwables; and MacKeyboard's modifier mapping
 * round-trips. The image tests cast what Toolkit.getDefaultToolkit().createImage returns to
 * VImage, so they need VToolkit to be the default toolkit already.
 */
package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.internal.awt.events.MacKeyboard;
import com.apple.mrj.internal.awt.graphics.VImage;
import com.apple.mrj.internal.awt.publicpeers.VClipboard;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;

import java.awt.AWTError;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules and error paths that the toolkit's jobs rest on. */
class RulesTest extends AWTJob {

    @Test
    void thereIsOneToolkit() {
        // The constructor fails because an instance already exists, and the message must match
        // exactly.
        AWTError error = assertThrows(AWTError.class, VToolkit::new);
        assertEquals("Can only have one instance of VToolkit", error.getMessage());
    }

    @Test
    void imagesOfNoSizeOrOfAnotherKindAreReady() {
        // A BufferedImage is not a VImage, so there is nothing to load: prepare answers true and
        // check answers ALLBITS, whatever size is asked for.
        Image other = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        assertTrue(VToolkit.prepareScrImage(other, 5, 5, null));
        assertEquals(ImageObserver.ALLBITS, VToolkit.checkScrImage(other, 5, 5, null));
        // A produced image asked for at zero width or height also counts as ready. Check is tested
        // only for its ALLBITS bit, since other flags may be set with it.
        Image produced = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(1, 1, new int[1], 0, 1));
        assertTrue(VToolkit.prepareScrImage(produced, 0, 5, null));
        assertTrue((VToolkit.checkScrImage(produced, 5, 0, null) & ImageObserver.ALLBITS) != 0);
    }

    @Test
    void anImageThatFailsToLoadTellsItsObserver() throws Exception {
        // The producer reports IMAGEERROR as soon as production starts, so loading ends in failure
        // with no pixels.
        ImageProducer failing = new MemoryImageSource(1, 1, new int[1], 0, 1) {
            public void startProduction(java.awt.image.ImageConsumer ic) {
                addConsumer(ic);
                ic.imageComplete(java.awt.image.ImageConsumer.IMAGEERROR);
            }
        };
        VImage image = (VImage) Toolkit.getDefaultToolkit().createImage(failing);
        List<Integer> flags = new ArrayList<>();
        ImageObserver observer = (img, infoflags, x, y, w, h) -> {
            flags.add(infoflags);
            return false;
        };
        // Asking for the width starts production. The loop then polls up to 50 times at 20 ms
        // each, about one second, because the error may be recorded on another thread.
        image.getWidth(observer);
        for (int i = 0; i < 50 && !image.hasError(); i++)
            Thread.sleep(20);
        assertTrue(image.hasError());
        // Once the error is known, prepare answers false, and the last flags the observer received
        // are exactly ERROR | ABORT.
        assertFalse(VToolkit.prepareScrImage(image, -1, -1, observer));
        assertEquals(ImageObserver.ERROR | ImageObserver.ABORT, (int) flags.get(flags.size() - 1));
    }

    @Test
    void scrapManagerCodesBecomeJavaErrors() {
        // Zero returns without a throw. Because assertThrows also accepts subclasses, the -4992
        // case only proves that some RuntimeException is thrown.
        VClipboard.check(0);
        assertThrows(IllegalArgumentException.class, () -> VClipboard.check(-50));
        assertThrows(IllegalArgumentException.class, () -> VClipboard.check(-102));
        assertThrows(OutOfMemoryError.class, () -> VClipboard.check(-108));
        assertThrows(RuntimeException.class, () -> VClipboard.check(-4992));
    }

    @Test
    void macModifiersMapToAwtModifiersAndBack() {
        // All four bits are set at once, so each must map to its own AWT mask, and
        // awt2macModifiers must give back exactly the original value.
        int mac = 0x100 | 0x200 | 0x800 | 0x1000; // command, shift, option, control
        int awt = MacKeyboard.mac2awtModifiers(mac);
        assertEquals(InputEvent.META_MASK | InputEvent.SHIFT_MASK | InputEvent.ALT_MASK | InputEvent.CTRL_MASK, awt);
        assertEquals(mac, MacKeyboard.awt2macModifiers(awt));
    }
}
