/*
 * Checks, under Robolectric against the test server started once per class, that PluginLoader
 * builds a generator on the first obtain for a key and returns that same object on later calls for
 * that key. It also checks that the SDK's registerActivity reaches the afp plug-in. The tests read
 * what the MMU SDK factory received from its private static fields by reflection.
 */
package cn.alletia.nga.common.plugin;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.TestSupport;
import cn.alletia.nga.common.api.AdGenerator;

import com.alimama.mobile.sdk.config.MMUSDKFactory;

import java.lang.reflect.Field;

import org.cocos2dx.cpp.AppActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plug-in lookup: one initialised generator per key; registerActivity reaches afp. */
@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** Observation point only: what the MMU stand-in was handed. */
    private static Object mmu(String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException for an unknown name, so a misspelt field
        // fails the test instead of reading null.
        Field f = MMUSDKFactory.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void obtainInitsEachPluginOnceAndRefusesUnknownKey() throws Exception {
        // The test goes no further unless TestSupport reports the SDK ready.
        assertTrue(TestSupport.sdkReady());
        Application app = RuntimeEnvironment.getApplication();
        PluginLoader loader = new PluginLoader();
        loader.setApplication(app);
        AdGenerator afp = loader.obtain(PluginLoader.afpFactoryImpl);
        assertSame(app, mmu("application"));
        // The application is swapped after the first obtain. The factory still holds the first one
        // afterwards, so the second obtain for the same key neither rebuilt afp nor initialised it
        // again.
        loader.setApplication(new Application());
        assertSame(afp, loader.obtain(PluginLoader.afpFactoryImpl));
        assertSame(app, mmu("application"));
        // The tit key yields a different generator, so caching is per key rather than one shared
        // object.
        assertNotSame(afp, loader.obtain(PluginLoader.titFactoryImpl));
        try {
            // A class name with no plug-in behind it must raise PluginException. fail() catches
            // the case where obtain returns normally.
            loader.obtain("cn.alletia.nga.plugin.none.NoneFactoryImpl");
            fail();
        } catch (PluginException expected) {
        }
    }

    @Test
    public void registerActivityReachesAfpPlugin() throws Exception {
        try {
            NGASDKFactory.getNGASDK().registerActivity(Activity.class);
            assertSame(Activity.class, mmu("registeredActivity"));
        } finally {
            // The finally puts AppActivity back as the registered activity so later tests in the
            // same process see it again.
            NGASDKFactory.getNGASDK().registerActivity(AppActivity.class);
        }
    }
}
