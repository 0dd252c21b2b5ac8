/*
 * Fixed integer color resource identifiers, kept as compile-time constants for direct reference.
 */
package app.ads;

// Resource IDs.

public final class ColorIds {
 public static final int color1 = 2131034139;
 public static final int color2 = 2131034334;
 public static final int color3 = 2131034335;
 public static final int color4 = 2131034338;
}
