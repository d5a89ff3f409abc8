package com.apple.mrj.console;

import com.apple.mrj.macos.generated.FInfoStruct;
import com.apple.mrj.macos.toolbox.FSSpec;
import com.apple.mrj.macos.toolbox.MacOSError;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

/**
 * Sends the standard streams where an application's launch settings say. Each stream has a mode:
 * 0 the system console (the stream is left as it is), 1 the Java Console window, 2 suppressed, 3 a
 * file, 4 appended to a file, 5 a Unicode (UTF-16) file, 6 appended to a Unicode file. An output
 * file is given the creator code that comes with it. The streams in mode 1 share one
 * ConsoleWindow.
 */
public final class Redirector {
    private Redirector() {
    }

    /**
     * Redirect System.in, System.out and System.err by their modes and paths. When System.out and
     * System.err go to the same file in the same mode they share one stream. A file that cannot be
     * opened leaves its stream as it is, and the failure is reported on System.err.
     */
    public static void redirectStandardIO(int modeStdin, String stdinPath, int modeStdout, String stdoutPath, int stdoutTypeCreator,
            int modeStderr, String stderrPath, int stderrTypeCreator) {
        InputStream in = openInput(modeStdin, stdinPath);
        PrintStream out = openOutput(modeStdout, stdoutPath, stdoutTypeCreator);
        PrintStream err;
        // Shared only for equal file modes (3 to 6) and the same absolute path, so one stream
        // carries both rather than two streams writing the same file. In these modes the paths
        // must be non-null.
        if (modeStderr == modeStdout && modeStderr >= 3 && new File(stderrPath).getAbsoluteFile().equals(new File(stdoutPath).getAbsoluteFile())) {
            err = out;
        }
        else {
            err = openOutput(modeStderr, stderrPath, stderrTypeCreator);
        }
        // All three are opened before any is set, so any failure message goes to the System.err in
        // place at the call.
        if (in != null) {
            System.setIn(in);
        }
        if (out != null) {
            System.setOut(out);
        }
        if (err != null) {
            System.setErr(err);
        }
    }

    /** The new System.in, or null to leave it as it is */
    private static InputStream openInput(int mode, String path) {
        try {
            switch (mode) {
            case 1:
                return ConsoleWindow.getConsole().getInputStream();
            case 2:
                // Suppressed input is at end of stream from the first read.
                return new ByteArrayInputStream(new byte[0]);
            case 3:
            case 4:
                // Modes 3 and 4 read a file the same way; appending has no meaning for input.
                return new FileInputStream(path);
            // The whole file is read and decoded at open, so later changes to it are not seen.
            case 5:
            case 6:
                // UTF-16 text read as the platform's bytes, as System.in gives text
                return new ByteArrayInputStream(new String(Files.readAllBytes(new File(path).toPath()), "UTF-16").getBytes());
            default:
                return null;
            }
        } catch (IOException exception) {
            System.err.println("Redirector: System.in cannot be read from " + path + ": " + exception);
            return null;
        }
    }

    /** The new System.out or System.err, or null to leave it as it is */
    private static PrintStream openOutput(int mode, String path, int creator) {
        if (mode == 1) {
            // Autoflush, so each println shows at once.
            return new PrintStream(ConsoleWindow.getConsole().getOutputStream(), true);
        }
        if (mode == 2) {
            // Suppressed output is discarded.
            return new PrintStream(OutputStream.nullOutputStream(), true);
        }
        // Mode 0 and unknown modes leave the stream as it is.
        if (mode < 3 || mode > 6) {
            return null;
        }
        File file = new File(path);
        boolean append = (mode == 4 || mode == 6);
        // Appended UTF-16 text goes on without a second byte order mark.
        boolean continued = append && file.length() > 0;
        try {
            PrintStream stream;
            if (mode == 5 || mode == 6) {
                // Java's "UTF-16" writes a big-endian byte order mark first, and "UTF-16BE" writes
                // the same order without one.
                stream = new PrintStream(new FileOutputStream(file, append), true, continued ? "UTF-16BE" : "UTF-16");
            }
            else {
                // Plain text files use the default charset.
                stream = new PrintStream(new FileOutputStream(file, append), true);
            }
            // Set after the open, so a new file already exists; the stream is returned even if
            // this fails.
            setCreator(file, creator);
            return stream;
        } catch (IOException exception) {
            System.err.println("Redirector: output cannot be written to " + path + ": " + exception);
            return null;
        }
    }

    /** Give the file the creator code in its Finder info; a file the toolbox cannot find keeps its own. */
    private static void setCreator(File file, int creator) {
        // Only the creator changes; the Finder info's other fields are written back as read.
        try {
            FSSpec spec = new FSSpec(file);
            FInfoStruct info = spec.getFInfo();
            info.setFdCreator(creator);
            spec.setFInfo(info);
        } catch (IOException exception) {
        } catch (MacOSError error) {
        }
    }
}
