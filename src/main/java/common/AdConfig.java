/*
 * A single-method contract through which any ad configuration section reports whether it is
 * switched on.
 */
package common;

/**
 * A part of the ad configuration that can be switched off.
 */
public interface AdConfig {
    boolean isEnabled();
}
