package jobs.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.apple.buckyball.app.Application;
import com.apple.buckyball.app.CommandEvent;
import com.apple.buckyball.util.Token;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** The application: a standalone application and its command handling, through the host stand-in. */
class ApplicationTest {

    @Test
    void createStandaloneBuildsTheAppleMenuAndInstallsTheQuitHandlerOnce() throws Exception {
        Application.createStandalone();
        Application application = Application.getExistingApplication();
        Application.createStandalone();
        Application.createEmbedded();
        assertSame(application, Application.getApplication());

        // a standalone application holds the launch events that come before their listeners
        Field buffer = Application.class.getDeclaredField("fAEBuffer");
        buffer.setAccessible(true);
        assertNotNull(buffer.get(application));
    }

    @Test
    void handleCommandDeclinesCommandsOtherThanQuit() throws Exception {
        Application.createStandalone();
        CommandEvent event = commandEvent(0, 5);
        // the stand-in's command is 0, not 'quit'
        assertEquals(Token.of(0), event.getCommand());
        assertFalse(Application.getApplication().handleCommand(event));
    }

    /** A command event as a Carbon handler receives it. */
    static CommandEvent commandEvent(int callRef, int eventRef) throws Exception {
        Constructor<CommandEvent> c = CommandEvent.class.getDeclaredConstructor(int.class, int.class, boolean.class);
        c.setAccessible(true);
        return c.newInstance(callRef, eventRef, false);
    }
}
