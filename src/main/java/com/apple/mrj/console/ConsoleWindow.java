package com.apple.mrj.console;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The Java Console window: shows what is written to its output stream, and gives each line typed
 * in its field, when Return is pressed, to its input stream. Redirector opens the one window on
 * the first stream in mode 1.
 */
final class ConsoleWindow extends Frame implements ActionListener {
    /**
     * Guarded by getConsole's class lock; every mode 1 stream shares this one window.
     */
    private static ConsoleWindow sConsole;

    private final TextArea fText = new TextArea(24, 80);
    private final TextField fField = new TextField();
    private final BlockingQueue<byte[]> fLines = new LinkedBlockingQueue<byte[]>();

    private ConsoleWindow() {
        super("Java Console");
        fText.setEditable(false);
        add(fText, BorderLayout.CENTER);
        add(fField, BorderLayout.SOUTH);
        fField.addActionListener(this);
        pack();
        // Shown as soon as it is built, on the first getConsole.
        setVisible(true);
    }

    /** The Java Console window, opened on the first call. */
    static synchronized ConsoleWindow getConsole() {
        if (sConsole == null) {
            sConsole = new ConsoleWindow();
        }
        return sConsole;
    }

    /** A typed line is shown and goes to the input stream. */
    public void actionPerformed(ActionEvent event) {
        // The field's text has no line end, so one is added and readers see whole lines.
        String line = fField.getText() + "\n";
        fField.setText("");
        fText.append(line);
        // The queue is unbounded, so adding never blocks the event thread. The line is encoded in
        // the default charset.
        fLines.add(line.getBytes());
    }

    /** The stream that shows what is written to it in the window. */
    OutputStream getOutputStream() {
        return new OutputStream() {
            public void write(int b) {
                // A single byte goes through the array form.
                write(new byte[] { (byte)b }, 0, 1);
            }

            public void write(byte[] b, int off, int len) {
                // Decoded in the default charset.
                fText.append(new String(b, off, len));
            }
        };
    }

    /** The stream of the typed lines; a read waits for a line. */
    InputStream getInputStream() {
        return new InputStream() {
            // Starts empty, so the first read waits for a typed line.
            private byte[] fLine = new byte[0];
            private int fNext;

            public int read() throws IOException {
                byte[] b = new byte[1];
                read(b, 0, 1);
                // Waits for a line; the mask gives 0 to 255.
                return b[0] & 0xFF;
            }

            // Synchronized so two readers never share fLine and fNext in between.
            public synchronized int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) {
                    return 0;
                }
                // It waits only when the current line is used up; take blocks until Return is
                // pressed.
                if (fNext == fLine.length) {
                    try {
                        fLine = fLines.take();
                    } catch (InterruptedException exception) {
                        // An interrupt while waiting ends the read with InterruptedIOException.
                        throw new InterruptedIOException();
                    }
                    fNext = 0;
                }
                // At most the rest of one line: with len 100 and 4 bytes left, 4 is returned.
                int count = Math.min(len, fLine.length - fNext);
                System.arraycopy(fLine, fNext, b, off, count);
                fNext += count;
                return count;
            }
        };
    }
}
