package jobs.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.apple.buckyball.app.Application;

import jobs.HostStart;

import org.junit.jupiter.api.Test;

/** The application: a standalone application and its command handling, through the host stand-in. */
class ApplicationTest {

    @Test
    void createStandaloneMakesOneApplicationThatDeclinesCommandsOtherThanQuit() throws Exception {
        Application.createStandalone();
        Application application = Application.getExistingApplication();
        // Neither a second standalone request nor an embedded one replaces the application already
        // made.
        Application.createStandalone();
        Application.createEmbedded();
        assertSame(application, Application.getApplication());

        // the stand-in's command is 0, not 'quit'
        assertFalse(application.handleCommand(HostStart.commandEvent(0, 5)));
    }
}
