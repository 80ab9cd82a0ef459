/*
 * An immutable description of a root check, made only through its Builder. The builder holds the
 * context and an option bit mask, and build copies both into a new element.
 */
package com.telsarix.enginesdk.rc;

import android.content.Context;

import com.telsarix.enginesdk.RootChecker;

/** What a root check looks at: the RootChecker.OPTION_ bits, all of them unless set. */
public class RootCheckElement {

    private final Context context;
    private final int options;

    private RootCheckElement(Builder builder) {
        this.context = builder.context;
        this.options = builder.options;
    }

    public Context getContext() {
        return context;
    }

    public int getOptions() {
        return options;
    }

    public static class Builder {
        private final Context context;
        /**
         * Stays OPTION_ALL unless setOptions is called. setOptions replaces the whole mask; it
         * does not add bits to it.
         */
        private int options = RootChecker.OPTION_ALL;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOptions(int options) {
            this.options = options;
            return this;
        }

        public RootCheckElement build() {
            return new RootCheckElement(this);
        }
    }
}
