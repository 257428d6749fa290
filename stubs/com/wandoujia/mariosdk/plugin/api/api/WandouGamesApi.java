// Stand-in for the Wandoujia game SDK, an outside channel SDK that can't be had here: only the type
// CaveApplication declares a field of.
package com.wandoujia.mariosdk.plugin.api.api;

public class WandouGamesApi {
}
