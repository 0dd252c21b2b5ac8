/*
 * A single fixed style resource identifier held as a compile-time constant.
 */
package app.ads;

// Resource IDs.

public final class StyleIds {
 public static final int style1 = 2130968581;
}
