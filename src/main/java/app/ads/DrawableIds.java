/*
 * Fixed drawable resource identifiers held as compile-time integer constants.
 */
package app.ads;

// Resource IDs.

public final class DrawableIds {
 public static final int drawable1 = 2131165478;
 public static final int drawable2 = 2131165479;
 public static final int drawable3 = 2131165480;
}
