/*
 * Tests Huawei sign-in with a 1024-bit RSA key pair made once for the class. The Base64 private
 * key goes into the static HuaWeiSDKUtil.buoyPrivateKey, and login() returns how many login
 * callbacks AndroidAccount received. With a key the game gets one successful login and a user id;
 * with no key it gets no callback at all. The tests also check the SDK's log over resume, pause
 * and destroy, and that HuaweiRSAUtil signatures verify only against the matching public key and
 * data.
 */
package com.zenrezo.game.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.alletia.nga.TestSupport;

import com.zenrezo.game.util.HuaweiRSAUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Huawei sign-in, signed by the game with RSA (HuaweiRSAUtil). */
@RunWith(RobolectricTestRunner.class)
public class HuaweiSignInTest {
    /**
     * Set once in server() and shared by every test.
     */
    private static KeyPair keys;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keys = gen.generateKeyPair();
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static int login() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // userId is static, so it is reset to keep a value from an earlier test from passing the
        // assertions.
        HuaWeiSDKUtil.userId = null;
        // Counting from the current total lets the tests share AndroidAccount's static counter.
        int before = AndroidAccount.getLoginCallbacks();
        HuaWeiSDKUtil.login(1);
        // The always-true condition only lets the main looper run once before counting.
        TestSupport.waitFor(() -> true);
        return AndroidAccount.getLoginCallbacks() - before;
    }

    @Test
    public void signedLoginReachesGame() {
        HuaWeiSDKUtil.buoyPrivateKey = b64(keys.getPrivate().getEncoded());
        assertEquals(1, login());
        assertEquals(1, AndroidAccount.getLoginResult());
        assertNotNull(HuaWeiSDKUtil.userId);
    }

    @Test
    public void unsignedLoginGivesGameNothing() {
        HuaWeiSDKUtil.buoyPrivateKey = null;
        assertEquals(0, login());
        assertNull(HuaWeiSDKUtil.userId);
    }

    @Test
    public void lifecycleShowsFloatWindowOnlyInFront() {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        HuaWeiSDKUtil.buoyPrivateKey = b64(keys.getPrivate().getEncoded());
        HuaWeiSDKUtil.initSdk(activity);
        HuaWeiSDKUtil.doOnResume(activity);
        // lastSdkLog reads the newest entry under the GameServiceSDK tag, so each lifecycle step
        // is checked by the message it logged last.
        assertEquals("float window shown", lastSdkLog());
        HuaWeiSDKUtil.doOnPause(activity);
        assertEquals("float window hidden", lastSdkLog());
        HuaWeiSDKUtil.doOnDestroy(activity);
        assertEquals("destroyed", lastSdkLog());
    }

    private static String lastSdkLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameServiceSDK");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void rsaSignVerifiesOnlyWithItsKeyAndData() throws Exception {
        byte[] data = "appcp123".getBytes("UTF-8");
        String sign = HuaweiRSAUtil.sha256WithRsa(data, b64(keys.getPrivate().getEncoded()));
        String pub = b64(keys.getPublic().getEncoded());
        assertTrue(HuaweiRSAUtil.verify(data, pub, sign));
        // Changing one byte of the data, or using another key pair's public key, both fail
        // verification.
        assertFalse(HuaweiRSAUtil.verify("appcp124".getBytes("UTF-8"), pub, sign));
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        assertFalse(HuaweiRSAUtil.verify(data, b64(gen.generateKeyPair().getPublic().getEncoded()), sign));
        // checkSign also rejects the signature made with this test's key.
        assertFalse(HuaWeiSDKUtil.checkSign("appcp123", sign));
    }
}
