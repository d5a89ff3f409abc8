/*
 * A stand-in for Java Web Start, the host program that LaunchPList starts for a bundle whose "Java"
 * dictionary has a "JNLP" key. JDK 17 has none, and it is not rebuilt: this one prints the JNLP
 * location it was handed and ends.
 */
package com.sun.javaws;

public class Main {
    public static void main(String[] args) {
        System.out.println("Java Web Start stand-in: would launch " + String.join(" ", args));
    }
}
