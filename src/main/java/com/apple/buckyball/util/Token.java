package com.apple.buckyball.util;

import com.apple.mrj.MRJOSType;

import java.util.HashMap;

/**
 * A four-character code of the toolbox (an event class, a command ID, an Apple event class, ID or
 * keyword). Token.of gives one instance per code, so tokens are compared with <code>==</code>.
 */
public final class Token {

    /**
     * Private, so that Token.of is the only way to get a token.
     */
    private Token(int code) {
        fCode = code;
    }

    /** The token of a code given as an int, e.g. 1903520116 for 'quit'. */
    public static Token of(int code) {
        // Lookup and insert happen under one lock, so two threads can't make two tokens for one
        // code, which would break ==.
        synchronized (sTokens) {
            Token token = sTokens.get(code);
            if (token == null) {
                token = new Token(code);
                sTokens.put(code, token);
            }
            return token;
        }
    }

    /** The token of a code given as its four characters, e.g. "quit"; each char gives one byte. */
    public static Token of(String code) {
        return of(new MRJOSType(code).toInt());
    }

    public int toInt() {
        return fCode;
    }

    /** The four characters of the code, high byte first. */
    public String toString() {
        return new MRJOSType(fCode).toString();
    }

    private final int fCode;

    /**
     * Tokens are never removed, so a token stays in use once it is made.
     */
    private static final HashMap<Integer, Token> sTokens = new HashMap<Integer, Token>();
}
