/*
 * Holds two public mutable booleans, both false until set, with no accessors.
 */
package app.flags;

public final class Flags {
    public boolean rightFlag;
    public boolean leftFlag;

}
