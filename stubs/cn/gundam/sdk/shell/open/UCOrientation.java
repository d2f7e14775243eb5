/*
 * Stand-in for the UC game SDK (sign-in and billing service, not rebuilt): screen orientation.
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT
}
