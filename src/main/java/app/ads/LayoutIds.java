/*
 * Fixed layout resource identifiers; layout2 is inflated by the consent fragment.
 */
package app.ads;

// Resource IDs.

public final class LayoutIds {
 public static final int layout1 = 2131427364;
 public static final int layout2 = 2131427431;
}
