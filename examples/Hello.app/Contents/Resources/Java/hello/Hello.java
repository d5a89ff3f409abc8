package hello;

/**
 * The main class of the example bundle: prints its arguments to System.out.
 */
public class Hello {
    public static void main(String[] args) {
        System.out.println("Hello: main(String[" + args.length + "])");
        for (int i = 0; i < args.length; i++) {
            System.out.println("  args[" + i + "] = " + args[i]);
        }
    }
}
