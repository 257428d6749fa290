// Stand-in for the Apollo video player (a renderer): its global settings. Holds the native library
// path that ApolloLibrary sets; the stand-in player loads no native code.
package com.UCMobile.Apollo;

public class Global
{
    public static String gApolloSoPath;
}
