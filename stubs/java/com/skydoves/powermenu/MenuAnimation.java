/* Stand-in for PowerMenu's MenuAnimation (stubs/): how the popup menu appears. */
package com.skydoves.powermenu;

/**
 * The way a PowerMenu opens. DROP_DOWN uses the platform's drop-down popup animation.
 */
public enum MenuAnimation {
    DROP_DOWN
}
