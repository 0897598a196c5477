/*
 * Keeps a process-wide stack of finish listeners and a single push-message listener in a lazily
 * created instance. Pages register in order, and callFinish or goBackTo call GameOver from the
 * newest entry down. callFinish also clears the stored user and empties the list. goBackTo(index)
 * calls GameOver on entries above index without removing them. Example: four entries and index 1
 * call entries 3 and 2. Iterating from the end means an entry that removes itself during GameOver
 * does not shift unvisited ones. A new push listener replaces the previous one.
 */
package com.velreren.shifang.InterFace;

import com.velreren.shifang.Utils.SPManager;

import java.util.ArrayList;
import java.util.List;

public class InterFaceManager {

    private static InterFaceManager interFaceManager;

    private static InterFaceManager newInstence() {
        if (interFaceManager == null) {
            interFaceManager = new InterFaceManager();
            interFaceManager.finishList.clear();
        }
        return interFaceManager;
    }

    /**
     * 添加到完成监听
     *
     * @param finish
     */
    public static void addToFinishList(ActivityFinishListener finish) {
        newInstence().finishList.add(finish);
    }

    /**
     * 从列表移除
     *
     * @param finish
     */
    public static void removeFromFinishList(ActivityFinishListener finish) {
        newInstence().finishList.remove(finish);
    }

    /**
     * 结束需要退出时的所有页面
     */
    public static void callFinish() {
        SPManager.clearUser();//清除用户信息
        for (int i = newInstence().finishList.size() - 1; i >= 0; i--) {
            newInstence().finishList.get(i).GameOver();
        }
        newInstence().finishList.clear();
    }

    /**
     * 结束到指定位置
     *
     * @param index
     */
    public static void goBackTo(int index) {
        for (int i = newInstence().finishList.size() - 1; i > index; i--) {
            newInstence().finishList.get(i).GameOver();
        }
    }

    private List<ActivityFinishListener> finishList = new ArrayList<>();

    //消息推送监听
    public static void addToPushListener(PushMessageListener listener) {
        newInstence().pushListener = listener;
    }

    //调用是否有推送
    public static void callPushListener(boolean isHave) {
        if (newInstence().pushListener != null)
            newInstence().pushListener.isHavePush(isHave);
    }

    private PushMessageListener pushListener;

}
