/*
 * Exercises the settings, about, feedback and customer-service features, checking started intents,
 * dialogs and toasts rather than real external apps. The WeChat share flow is simulated on both
 * sides. installWeChat makes the package visible to the app's installed check. The outgoing
 * request is read from the next started activity's extras. WeChat's reply is fed back by launching
 * WXEntryActivity with a serialized SendMessageToWX.Resp. Share items are found by walking the
 * share dialog's view tree for item roots, in layout order.
 */
package com.velreren.shifang;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.Activity.PersonalCenter.AdviceActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.AboutActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.AccountActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.InfoActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.QrCodeActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.SetActivity;
import com.velreren.shifang.CustomView.QAlertDialog;
import com.velreren.shifang.Utils.SPManager;
import com.velreren.shifang.Utils.Share.ShareDialog;
import com.velreren.shifang.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shifang.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTest {

    /**
     * The phone number every logged-in test here signs in with.
     */
    private static final String TEL = "13700000002";

    private SetActivity openSettings(MainActivity main) {
        click(main, R.id.iv_setting);
        return next(main, SetActivity.class);
    }

    /**
     * Requires d to be an AlertDialog; any other dialog type throws ClassCastException.
     */
    private static String message(Dialog d) {
        return shadowOf((AlertDialog) d).getMessage().toString();
    }

    /** The url InfoActivity's WebView loaded, once it has. */
    private String loadedPage(InfoActivity info) {
        WebView web = info.findViewById(R.id.wv_web);
        // The page loads after the activity starts, so the last loaded url stays null until then.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Depth-first walk that collects each prl_item_root without descending into it. The list order
     * follows child order, so index 0 is the first item on screen.
     */
    private static void collectItems(View v, List<View> into) {
        if (v.getId() == R.id.prl_item_root) {
            into.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectItems(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /** Opens the about page's share dialog and returns its items. */
    private static List<View> share(AboutActivity about) {
        click(about, R.id.prl_share);
        // Waits until the dialog on screen is specifically the ShareDialog, not another dialog
        // still lingering.
        waitFor(() -> dialog() instanceof ShareDialog && dialog().isShowing());
        List<View> items = new ArrayList<>();
        collectItems(dialog().getWindow().getDecorView(), items);
        return items;
    }

    /** WeChat hands its answer to a share back to the app's WXEntryActivity. */
    private static WXEntryActivity weChatAnswers(AboutActivity about, int errCode) {
        // errCode carries the outcome; these tests pass 0 for a successful share and -2 for a
        // failed one. toBundle writes the response into the extras in the form WXEntryActivity
        // reads.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return open(WXEntryActivity.class, new Intent(about, WXEntryActivity.class).putExtras(extras));
    }

    /**
     * Registers the package with Robolectric's package manager; before this, tapping a share item
     * only yields the not-installed toast.
     */
    private static void installWeChat(AboutActivity about) {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(about.getPackageManager()).installPackage(wx);
    }

    @Test
    public void settingsClearCacheCheckForUpdatesAndOpenAboutAndAccount() {
        SetActivity set = openSettings(loggedIn(TEL));
        click(set, R.id.prl_clean_cache);
        waitToast("清理完成");
        click(set, R.id.prl_app_update);
        waitToast("当前已经是最新版本");

        // With a newer version on the server, the same click opens the update dialog instead of
        // the up-to-date toast. The download url is built from the version number, giving
        // page/shifang-2.apk.
        server.latestVersion = 2;
        click(set, R.id.prl_app_update);
        waitFor(() -> dialog() instanceof QAlertDialog);
        assertEquals("有新版本,去更新吧,亲!", message(dialog()));
        dialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> started(set));
        Intent download = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url("page/shifang-2.apk"), download.getDataString());

        click(set, R.id.prl_about_us);
        next(set, AboutActivity.class);
        click(set, R.id.prl_zhang_manager);
        next(set, AccountActivity.class);
    }

    @Test
    public void aboutShowsQrCodeAndPagesAndSharesToWeChat() {
        MainActivity main = loggedIn(TEL);
        // The QR code screen reads the value fetched after login, so the test waits until
        // SPManager holds it.
        waitFor(() -> !SPManager.getErCode().isEmpty());
        SetActivity set = openSettings(main);
        click(set, R.id.prl_about_us);
        AboutActivity about = next(set, AboutActivity.class);
        click(about, R.id.prl_qrcode);
        QrCodeActivity qr = next(about, QrCodeActivity.class);
        waitFor(() -> showsServerImage(qr.findViewById(R.id.iv_qrcode), "/img/qrcode.png"));
        click(about, R.id.prl_app_introduce);
        InfoActivity intro = next(about, InfoActivity.class);
        assertEquals(server.url("page/3"), loadedPage(intro));
        assertEquals("软件介绍", text(intro.getWindow().getDecorView(), R.id.ab_title));
        click(about, R.id.prl_negotiate);
        assertEquals(server.url("page/2"), loadedPage(next(about, InfoActivity.class)));

        List<View> items = share(about);
        // Exactly two share targets are expected: the first shares to a chat, the second to the
        // timeline.
        assertEquals(2, items.size());
        assertEquals("微信", text(items.get(0), R.id.tv_name));
        assertEquals("朋友圈", text(items.get(1), R.id.tv_name));
        items.get(0).performClick();
        waitToast("你还没有安装微信");

        installWeChat(about);
        share(about).get(1).performClick();
        // The share request leaves as an intent to the WeChat package; its url, title and scene
        // are read back from the extras.
        Intent req = shadowOf(about).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getPackage());
        assertEquals(server.url("page/share"), req.getStringExtra("wxapi_webpage_url"));
        assertEquals(StubServer.SHARE_TXT, req.getStringExtra("wxapi_message_title"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.getIntExtra("wxapi_sendmessage_scene", -1));
        // WXEntryActivity finishes as soon as it has handled the answer.
        assertTrue(weChatAnswers(about, 0).isFinishing());
        waitToast("分享成功");
    }

    @Test
    public void weChatShareFailureIsToldOnceOnly() {
        MainActivity main = loggedIn(TEL);
        SetActivity set = openSettings(main);
        click(set, R.id.prl_about_us);
        AboutActivity about = next(set, AboutActivity.class);
        installWeChat(about);
        share(about).get(0).performClick();
        // The first item targets the chat scene, while the second one, used above, targets the
        // timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession,
                shadowOf(about).getNextStartedActivity().getIntExtra("wxapi_sendmessage_scene", -1));
        weChatAnswers(about, -2);
        waitToast("分享失败");
        // A later success answer must not raise a toast of its own after the failure has been
        // reported.
        weChatAnswers(about, 0);
        idle(300);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackRefusesEmptyThenIsSentAndCleared() {
        MainActivity main = loggedIn(TEL);
        click(main, R.id.prl_advice);
        AdviceActivity advice = next(main, AdviceActivity.class);
        click(advice, R.id.btn_commit);
        waitToast("请填写意见或建议");
        // Whitespace-only input is refused with a different message from empty input, so the two
        // checks are separate.
        type(advice, R.id.et_advice, "   ");
        click(advice, R.id.btn_commit);
        waitToast("请填写反馈内容");
        assertTrue(server.suggestions.isEmpty());

        type(advice, R.id.et_advice, "希望增加义乌到青岛的线路");
        click(advice, R.id.btn_commit);
        waitToast("感谢您的意见与建议,我们会努力改进自身,并为您提供更优质的服务。");
        // The server records each suggestion as the sender's phone, a colon and a space, then the
        // text.
        assertEquals(List.of(TEL + ": 希望增加义乌到青岛的线路"), server.suggestions);
        // The input field is cleared only after a successful send.
        assertEquals("", text(advice.getWindow().getDecorView(), R.id.et_advice));
    }

    @Test
    public void callingTheServiceAsksFirstThenDials() {
        MainActivity main = startMain();
        // The service number is fetched asynchronously, so the dial checks wait until SPManager
        // holds it.
        waitFor(() -> StubServer.KF_TEL.equals(SPManager.getKfTel()));
        click(main, R.id.prl_personalcenter);
        click(main, R.id.prl_tel);
        assertEquals("您确定拨打客服电话吗?", message(dialog()));
        // button2 is the negative button; cancelling must close the dialog without starting any
        // activity.
        dialog().findViewById(android.R.id.button2).performClick();
        idle(200);
        assertFalse(dialog().isShowing());
        assertFalse(started(main));

        click(main, R.id.prl_tel);
        dialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> started(main));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://" + StubServer.KF_TEL, call.getDataString());
    }
}
