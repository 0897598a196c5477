/*
 * Tells a page whether push messages are waiting.
 */
package com.velreren.shifang.InterFace;

/*
用于通知页面是否有推送消息
 */
public interface PushMessageListener {
    void isHavePush(boolean isHave);
}
