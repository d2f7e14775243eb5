/*
 * An Application subclass of the SDK's FGApplication whose third-party parameter hook does
 * nothing.
 */
package com.raldania.xxsf.aligames.comm;

import com.velritec.fgsdk.ui.FGApplication;

/**
 * 自定义Application
 *
 */
public class MyApplication extends FGApplication{
	
    @Override
    protected void initTPParams() {
    }

}
