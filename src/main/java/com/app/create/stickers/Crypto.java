/*
 * decrypt ignores both of its arguments and throws UnsupportedOperationException on every call,
 * and the class keeps no state.
 */
package com.app.create.stickers;

/**
 * Decodes the stored ad unit ids. No decoder is shipped with this project, so decrypt always
 * refuses and the callers take their "no ad unit" path.
 */
public class Crypto {

    public static String decrypt(byte[] key, String encrypted) {
        throw new UnsupportedOperationException("No ad unit decoder is shipped with this app");
    }
}
