/*
 * Stand-in for the UC game SDK (sign-in and billing service, not rebuilt): a receiver of the SDK's
 * events. Its @Subscribe methods are called by UCGameSdk.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
