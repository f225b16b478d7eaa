/*
 * Holds one shared static int array with a single identifier value.
 */
package app.attr;

public abstract class AttrIds {
    public static final int[] ATTRS = {2130968996};
}
