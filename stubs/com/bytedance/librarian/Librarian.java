/*
 * Stand-in for the native-library loader: it loads the named library from the library path; a
 * library that is not there is left to the package that ships it.
 */
package com.bytedance.librarian;

import android.util.Log;

public final class Librarian {
    private Librarian() {
    }

    public static void LJFF(String library) {
        try {
            System.loadLibrary(library);
        } catch (UnsatisfiedLinkError e) {
            Log.d("Librarian", library + " is not on the library path: " + e.getMessage());
        }
    }
}
