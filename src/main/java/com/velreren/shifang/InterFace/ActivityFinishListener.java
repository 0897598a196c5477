/*
 * Callback that an open page runs when it is told to finish.
 */
package com.velreren.shifang.InterFace;

/*
用于Activity退出时的回调
 */
public interface ActivityFinishListener {
    void GameOver();

}
