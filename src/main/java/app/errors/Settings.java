/*
 * Passes the builder unchanged to the HostWrapper constructor, adding only a zero constant.
 */
package app.errors;

import host.HostWrapper;

public final class Settings extends HostWrapper {
    public static final int DEFAULT_VALUE = 0;
    public Settings(HostWrapper.Builder builder) {
        super(builder);
    }
}
