package hello;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;

/**
 * The main class of the example bundle: prints its arguments to System.out, then shows a frame
 * with a few components and a menu bar, and disposes it, so the program ends by itself.
 */
public class Hello {
    public static void main(String[] args) {
        System.out.println("Hello: main(String[" + args.length + "])");
        for (int i = 0; i < args.length; i++) {
            System.out.println("  args[" + i + "] = " + args[i]);
        }

        Frame frame = new Frame("Hello");
        MenuBar menuBar = new MenuBar();
        Menu file = new Menu("File");
        file.add(new MenuItem("Quit"));
        menuBar.add(file);
        frame.setMenuBar(menuBar);
        frame.setLayout(new FlowLayout());
        frame.add(new Label("Hello, world"));
        frame.add(new TextField("text", 10));
        frame.add(new Checkbox("Check", true));
        frame.add(new Button("OK"));
        frame.setBounds(40, 60, 320, 120);
        frame.setVisible(true);
        // Whether the frame is showing, and the toolkit's class name, tell which toolkit AWT
        // picked up and whether the frame got that far.
        System.out.println("Hello: " + frame.getTitle() + " shown: " + frame.isShowing() + ", on " + frame.getToolkit().getClass().getName());
        // With its only frame disposed, no window is left to keep AWT running, so the program ends
        // when main returns.
        frame.dispose();
    }
}
