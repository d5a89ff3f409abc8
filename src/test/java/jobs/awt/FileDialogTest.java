package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.FileDialog;
import java.awt.Frame;

import org.junit.jupiter.api.Test;

/** File dialogs through Navigation Services, whose stand-in answers as a user who cancels. */
class FileDialogTest extends AWTJob {

    @Test
    void loadAndSaveDialogsShowAndComeBackCancelled() throws Exception {
        Frame owner = show(10, 40, 200, 100);

        FileDialog load = new FileDialog(owner, "Open", FileDialog.LOAD);
        // After a cancel the file is cleared, but the directory stays as it was set.
        load.setDirectory("/tmp");
        load.setFile("a.txt");
        load.setVisible(true); // modal: returns once the host's dialog is done
        assertNull(load.getFile()); // cancelled: no file
        assertEquals("/tmp", load.getDirectory());

        FileDialog save = new FileDialog(owner, "Save", FileDialog.SAVE);
        // Saving clears the file on cancel in the same way as loading.
        save.setFile("b.txt");
        save.setVisible(true);
        assertNull(save.getFile());
    }
}
