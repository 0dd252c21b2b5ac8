/*
 * Fixed integer attribute resource identifiers, kept as compile-time constants for direct
 * reference.
 */
package app.ads;

// Resource IDs.

public final class AttrIds {
 public static final int attr1 = 2130771997;
 public static final int attr2 = 2130771998;
 public static final int attr3 = 2130771999;
 public static final int attr4 = 2130772000;
}
