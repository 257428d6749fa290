package cn.alletia.nga.plugin.tit.video;

import android.content.Context;
import android.os.Environment;

import com.UCMobile.Apollo.Global;

import java.io.File;

/**
 * Lazily created singleton. getInstance is not synchronized; only initLibrary is.
 */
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
        String archive = (new StringBuilder()).append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/apollo.lib.7z").toString();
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
        String s = (new StringBuilder()).append(context.getApplicationInfo().dataDir).append("/ngalib").toString();
        libraryDir = s;
        // The global native path is set before the check, so it points at dataDir/ngalib/armeabi
        // even when the library is absent.
        Global.gApolloSoPath = (new StringBuilder()).append(libraryDir).append("/armeabi").toString();
        File file = new File((new StringBuilder()).append(libraryDir).append("/armeabi/libffmpeg.so").toString());
        // Returns true only if libffmpeg.so already exists. Nothing here fetches or extracts it.
        return file.exists();
    }
}
