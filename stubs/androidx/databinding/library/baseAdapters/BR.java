/*
 * Stand-in for androidx.databinding:databinding-adapters' generated BR (not served by Maven Central).
 * Its hidden-string call hands on to the app's own decoder.
 */
package androidx.databinding.library.baseAdapters;

public class BR {
    public static final int _all = 0;

    public static String Iiiiiiiiii(String s) {
        return kbc.car.cs.and.BR.decodeString(s);
    }
}
