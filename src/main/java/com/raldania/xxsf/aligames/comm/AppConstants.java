/*
 * Holds a fixed numeric game id for use across the app.
 */
package com.raldania.xxsf.aligames.comm;

/**
 * 程序静态变量
 *
 */
public class AppConstants {

    public static final int UC_GAME_ID = 932186;
}
