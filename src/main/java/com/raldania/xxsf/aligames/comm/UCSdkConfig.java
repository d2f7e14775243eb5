/*
 * Exposes the game id used by the UC platform as a constant taken from AppConstants.
 */
package com.raldania.xxsf.aligames.comm;

public class UCSdkConfig {  
    //在UC网页平台上创建的游戏gameId。  
    public static final int gameId = AppConstants.UC_GAME_ID;                  
}
