/*
 * A JavaScript bridge for the web page, built on JsInteration; it passes the context to its parent
 * and holds an active flag that starts true and an activity field.
 */
package com.raldania.xxsf.aligames.js;

import android.content.Context;

import com.raldania.xxsf.aligames.jsbridge.JsInteration;
import com.raldania.xxsf.aligames.ui.MainActivity;

/**
 * 与h5通信JS交互
 */
public class JsBridge extends JsInteration {
	private boolean active = true;
	private MainActivity activity;
	
	public JsBridge(Context context) {
		super(context);
	}

}
