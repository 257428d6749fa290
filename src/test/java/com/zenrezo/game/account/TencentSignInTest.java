/*
 * Drives Tencent MSDK login, cancel and wake-up under Robolectric and checks what reaches the game
 * through AndroidAccount and TencentMidas. WeGame is a shared singleton, and TencentMsdk and
 * MsdkCallback keep static flags, so setUp logs out and clears them before each test. MSDK answers
 * with dialogs and the callback forwards work to the Cocos GL thread. Each step is therefore
 * followed by settle(), which runs the main looper and waits for a marker queued behind that GL
 * work. lastGameCall reads back the game's logged call and the thread it ran on.
 */
package com.zenrezo.game.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import cn.alletia.nga.TestSupport;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.zenrezo.game.pay.TencentMidas;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Tencent MSDK notifications reach the game through MsdkCallback. */
@RunWith(RobolectricTestRunner.class)
public class TencentSignInTest {
    /**
     * One WeGame instance for all tests; its login record outlives a test, hence the logout in
     * setUp.
     */
    private static final WeGame MSDK = WeGame.getInstance();

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void setUp() {
        // A fresh AppActivity for each test, registered as the receiver of MSDK callbacks.
        TencentMsdk.registerCallback(Robolectric.buildActivity(AppActivity.class).setup().get());
        MSDK.logout();
        MsdkCallback.QQwalkUp = false;
        MsdkCallback.ISLOGINQQ = false;
        TencentMsdk.clickLogin = false;
        TencentMsdk.isSwitchAccount = false;
    }

    /** Runs the main looper, then waits for the work queued on the GL thread so far. */
    private static void settle() throws InterruptedException {
        TestSupport.waitFor(() -> true);
        CountDownLatch latch = new CountDownLatch(1);
        // GL events run in queue order, so the latch counts down only after everything queued
        // before it.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(latch::countDown);
        // Fails the test if the GL thread does not reach the marker within TestSupport.WAIT_MS.
        assertTrue(latch.await(TestSupport.WAIT_MS, TimeUnit.MILLISECONDS));
        // Runs the looper again for anything the GL work posted back to the main thread.
        TestSupport.waitFor(() -> true);
    }

    private static void click(int button) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /** The last call of that name the game got, with its thread. */
    private static String lastGameCall(String name) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidAccount")) {
            // Each match overwrites the previous one, so the latest wins; returns null when none
            // matches.
            last = item.msg.startsWith(name) ? item.msg : last;
        }
        return last;
    }

    @Test
    public void userLoginReachesGameAndMidas() throws Exception {
        int calls = AndroidAccount.getLoginCallbacks();
        // Login shows a dialog, and its positive button confirms the account.
        TencentMsdk.login(WeGame.QQPLATID);
        settle();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(calls + 1, AndroidAccount.getLoginCallbacks());
        assertEquals(1, AndroidAccount.getLoginResult());
        // clickLogin is cleared once the login it marked has been reported.
        assertFalse(TencentMsdk.clickLogin);
        assertEquals(MSDK.getLoginRecord().open_id, TencentMidas.getInstanse().getOpenId());
    }

    @Test
    public void cancelLogsOutAndReturnsToMainSceneOnGlThread() throws Exception {
        int returns = AndroidAccount.getMainsceneReturns();
        TencentMsdk.login(WeGame.QQPLATID);
        settle();
        // Declining logs out: there is no login record or open id, the result is 0, and there is
        // one return to the main scene, run on the GL thread.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("取消授权登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AndroidAccount.getLoginResult());
        assertNull(MSDK.getLoginRecord());
        assertNull(TencentMsdk.openId);
        assertEquals(returns + 1, AndroidAccount.getMainsceneReturns());
        assertEquals("returnToMainscene on GLThread", lastGameCall("returnToMainscene"));
    }

    @Test
    public void wakeupWithOtherAccountOffersSwitch() throws Exception {
        // A random open id, so this first wake-up can't match an account left over from another
        // test.
        String first = UUID.randomUUID().toString();
        MSDK.wakeup(WeGame.WXPLATID, first);
        settle();
        assertEquals(1, AndroidAccount.getLoginResult());
        assertEquals(first, TencentMidas.getInstanse().getOpenId());

        int switches = AndroidAccount.getSwitchCalls();
        // A wake-up on another platform with another open id raises a dialog about the account
        // mismatch.
        MSDK.wakeup(WeGame.QQPLATID, "other");
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("不一致"));
        // The neutral button makes the game switch, with platform 2 for this wake-up, on the GL
        // thread, while the current login stays on the first account.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(switches + 1, AndroidAccount.getSwitchCalls());
        assertEquals(2, AndroidAccount.getSwitchPlatform());
        assertEquals("tencentSwitchAcount 2 on GLThread", lastGameCall("tencentSwitchAcount"));
        assertEquals(first, MSDK.getLoginRecord().open_id);
    }

    /** The flags: clickLogin decides who reports, isSwitchAccount makes the next login switch. */
    @Test
    public void flagsRouteLoginAndSwitch() throws Exception {
        MSDK.wakeup(WeGame.WXPLATID, "first");
        MSDK.wakeup(WeGame.QQPLATID, "woken");
        settle();
        // Choosing to switch sets isSwitchAccount and stores the woken account's result in
        // wakeUpRet.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(TencentMsdk.isSwitchAccount);
        assertEquals("woken", TencentMsdk.wakeUpRet.open_id);

        int calls = AndroidAccount.getLoginCallbacks();
        // With isSwitchAccount set, the next login takes the stored woken account with no button
        // press, reports one login, then clears both flags and wakeUpRet.
        TencentMsdk.login(WeGame.QQPLATID);
        settle();
        assertEquals("woken", MSDK.getLoginRecord().open_id);
        assertEquals(calls + 1, AndroidAccount.getLoginCallbacks());
        assertEquals(1, AndroidAccount.getLoginResult());
        assertEquals("woken", TencentMidas.getInstanse().getOpenId());
        assertFalse(TencentMsdk.isSwitchAccount || TencentMsdk.clickLogin);
        assertNull(TencentMsdk.wakeUpRet);

        // A notify nobody clicked for reports whether someone is signed in, not its own flag (0).
        MSDK.logout();
        new MsdkCallback(AppActivity.instance).OnLoginNotify(new LoginRet());
        assertEquals(0, AndroidAccount.getLoginResult());
        assertNull(TencentMsdk.openId);
    }
}
