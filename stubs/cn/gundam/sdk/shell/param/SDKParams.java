/*
 * Stand-in for the UC game SDK (sign-in and billing service, not rebuilt): named parameters of a call.
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
