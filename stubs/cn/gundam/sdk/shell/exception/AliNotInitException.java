/*
 * Stand-in for the UC game SDK (sign-in and billing service, not rebuilt): thrown when the SDK is
 * used before a successful initSdk.
 */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
