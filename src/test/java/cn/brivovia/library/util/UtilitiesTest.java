/*
 * Checks three helpers against a hand-built APK and the Robolectric app's data directory.
 * ApkUtils.extractNativeLibs copies only the .so files under the requested ABI into a target
 * directory. ApolloLibrary.initLibrary always sets Global.gApolloSoPath to ngalib/armeabi under
 * the data dir, but succeeds only once libffmpeg.so exists there. HashUtil.md5 returns lowercase
 * hex.
 */
package cn.brivovia.library.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import cn.alletia.nga.TestSupport;
import cn.alletia.nga.common.hash.HashUtil;
import cn.alletia.nga.plugin.tit.video.ApolloLibrary;

import com.UCMobile.Apollo.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Native libs out of the APK, the Apollo library path, md5. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void nativeLibsApolloPathAndMd5() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("apk").toFile();
        File apk = new File(dir, "app.apk");
        byte[] foo = new byte[3000];
        Arrays.fill(foo, (byte) 7);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Three entries of 3000 bytes of 7: an x86 library, a library for another ABI and an
            // x86 file that is not a library, so only libfoo.so should come out.
            for (String name : new String[] {"lib/x86/libfoo.so", "lib/arm64-v8a/libbar.so", "lib/x86/readme.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(foo);
            }
        }
        // Points the package's sourceDir at the zip so the extractor reads it as the installed
        // APK.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
        File out = new File(dir, "libs/x86");

        assertTrue(ApkUtils.extractNativeLibs(context, "x86", out.getPath()));
        assertArrayEquals(new String[] {"libfoo.so"}, out.list());
        assertArrayEquals(foo, Files.readAllBytes(new File(out, "libfoo.so").toPath()));
        // A null context or an empty output path returns false.
        assertFalse(ApkUtils.extractNativeLibs(null, "x86", out.getPath()));
        assertFalse(ApkUtils.extractNativeLibs(context, "x86", ""));

        File libs = new File(context.getApplicationInfo().dataDir, "ngalib/armeabi");
        // The path is set even though init fails; creating an empty libffmpeg.so is enough to make
        // the next call succeed.
        assertFalse(ApolloLibrary.getInstance().initLibrary(context));
        assertEquals(libs.getPath(), Global.gApolloSoPath);
        libs.mkdirs();
        new File(libs, "libffmpeg.so").createNewFile();
        assertTrue(ApolloLibrary.getInstance().initLibrary(context));

        // Standard MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.md5("abc"));
    }
}
