package views;

/**
 * Holder of the ad views of a screen.
 */
public class AdHolder {
}
