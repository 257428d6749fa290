/*
 * Checks the start-up path under Robolectric. The manifest's application is CaveApplication, which
 * initialises the ad SDK with AdServer's app id and a t_url pointing at the server's ad page, and
 * has sent an init request. Building AppActivity then publishes it as AppActivity.instance and
 * puts the Cocos GL view directly in the activity's content frame.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.alletia.nga.TestSupport;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.stub.server.AdServer;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Android creates CaveApplication, which inits the ad SDK; AppActivity opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void applicationInitsSdkWithServerSettingsAndActivityOpens() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CaveApplication);
        assertTrue(TestSupport.sdkReady());
        AdManager manager = AdManager.getInstance();
        assertEquals(AdServer.APP_ID, manager.getAppId());
        assertEquals(AdServer.baseUrl() + "ad/page.html", manager.getSettings().getString("t_url"));
        assertTrue(!AdServer.received("sdk.sys.init").isEmpty());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, AppActivity.instance);
        assertNotNull(Cocos2dxGLSurfaceView.getInstance());
        assertSame(Cocos2dxGLSurfaceView.getInstance().getParent(), activity.findViewById(android.R.id.content));
    }
}
