/*
 * Tests how the channel id is read from the comment of the app's APK zip, found through the
 * application's sourceDir, stored in preferences and read back from there later. Each case points
 * sourceDir at a temporary zip with a chosen comment. It clears the static channelId cache between
 * reads so each call looks again, and checks ZipCommentReader on its own as well.
 */
package cn.alletia.nga.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.Base64;

import cn.alletia.nga.TestSupport;
import cn.alletia.nga.library.prefs.Prefs;
import cn.brivovia.library.codec.ByteCodec;
import cn.brivovia.library.zip.ZipCommentReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The channel id from the APK's zip comment, kept in preferences. */
@RunWith(RobolectricTestRunner.class)
public class ChannelIdTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void forget() {
        // Resets the cached channel id so the next getChannelId call reads afresh; tests also call
        // it between reads.
        ReflectionHelpers.setStaticField(ChannelUtils.class, "channelId", "");
    }

    private static String zip(String comment) throws Exception {
        File file = File.createTempFile("apk", ".zip");
        file.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // A single one-byte entry is enough to make the file a valid zip.
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(1);
            out.closeEntry();
            // When no comment is set the zip has an empty comment, which the reader returns as "".
            if (comment != null) {
                out.setComment(comment);
            }
        }
        return file.getPath();
    }

    /** A "1|" comment holding a codec blob (marker byte 5) becomes the id, is stored, and is read back from preferences. */
    @Test
    public void channelIdFromZipCommentIsStoredAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] blob = ByteCodec.encode(new byte[] {'c', 'h', '_', 5, 'U', 'C'});
        // The expected id is whatever the codec decodes the blob back to, so the test does not
        // depend on the encoded bytes.
        String channel = new String(ByteCodec.decode(blob));
        forget();
        app.getApplicationInfo().sourceDir = zip("1|" + Base64.encodeToString(blob, Base64.NO_WRAP));
        assertEquals(channel, ChannelUtils.getChannelId(app));
        // The preference holds the channel, encoded again, as Base64 with default flags.
        assertEquals(Base64.encodeToString(ByteCodec.encode(channel.getBytes()), 0), Prefs.getValue(app, "", ""));

        forget();
        // The new zip has no comment, so the id that comes back must have been read from
        // preferences.
        app.getApplicationInfo().sourceDir = zip(null);
        assertEquals(channel, ChannelUtils.getChannelId(app));
    }

    /** Comments that hold no decodable id (plain text, native marker 10, too many parts) give "" and store nothing. */
    @Test
    public void undecodableCommentGivesEmptyId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String nativeBlob = Base64.encodeToString(new byte[] {1, 2, 3, 10, 4}, Base64.NO_WRAP);
        // Plain text with no prefix, a blob with marker byte 10, and three parts instead of two.
        for (String comment : new String[] {"UC", "1|" + nativeBlob, "1|a|b"}) {
            forget();
            app.getApplicationInfo().sourceDir = zip(comment);
            assertEquals(comment, "", ChannelUtils.getChannelId(app));
        }
        // No undecodable comment stored anything.
        assertEquals("", Prefs.getValue(app, "", ""));
    }

    @Test
    public void zipCommentReader() throws Exception {
        assertEquals("1|abc", ZipCommentReader.read(zip("1|abc")));
        assertEquals("", ZipCommentReader.read(zip(null)));
        File plain = File.createTempFile("plain", ".txt");
        plain.deleteOnExit();
        // A file that is not a zip gives null, which is different from the "" for a zip with no
        // comment.
        assertNull(ZipCommentReader.read(plain.getPath()));
    }
}
