/*
 * Stand-in for androidx.databinding:databinding-runtime (not served by Maven Central).
 */
package androidx.databinding;

public interface InverseBindingListener {
    void onChange();
}
