/*
 * A single fixed theme resource identifier held as a compile-time constant.
 */
package app.ads;

// Resource IDs.

public final class ThemeIds {
 public static final int theme1 = 2131755230;
}
