/*
 * Sets the Apollo player's native-library path to the armeabi folder under the app's data
 * directory, then reports whether libffmpeg.so already exists there. A lazily created shared
 * instance keeps the computed directory.
 */
package cn.alletia.nga.plugin.tit.video;

import android.content.Context;

import com.UCMobile.Apollo.Global;

import java.io.File;

public final class ApolloLibrary
{
    private static ApolloLibrary instance;
    private String libraryDir;

    static
    {
        instance = null;
    }

    public ApolloLibrary()
    {
        libraryDir = null;
    }

    public static ApolloLibrary getInstance()
    {
        if(instance == null)
            instance = new ApolloLibrary();
        return instance;
    }

    public synchronized boolean initLibrary(Context context)
    {
        libraryDir = (new StringBuilder()).append(context.getApplicationInfo().dataDir).append("/ngalib").toString();
        Global.gApolloSoPath = (new StringBuilder()).append(libraryDir).append("/armeabi").toString();
        File file = new File((new StringBuilder()).append(libraryDir).append("/armeabi/libffmpeg.so").toString());
        // Global.gApolloSoPath stays set even when this returns false.
        return file.exists();
    }
}
