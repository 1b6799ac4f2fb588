/*
 * getKey throws IllegalStateException on every call. The constructor takes a Context but keeps
 * nothing from it, so instances hold no state.
 */
package com.app.create.stickers;

import android.content.Context;

/**
 * Supplies the key that Crypto.decrypt needs for the stored ad unit ids. No key is shipped with
 * this project, so getKey always refuses and the callers take their "no ad unit" path.
 */
public class KeyProvider {

    public KeyProvider(Context context) {
    }

    public byte[] getKey() {
        throw new IllegalStateException("No ad unit key is shipped with this app");
    }
}
