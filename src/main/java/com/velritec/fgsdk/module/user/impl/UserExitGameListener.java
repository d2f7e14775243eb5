/*
 * Single no-argument callback for leaving the game.
 */
package com.velritec.fgsdk.module.user.impl;

/**
 * 退出游戏回调
 */
public interface UserExitGameListener {
    void onExitGame();
}
