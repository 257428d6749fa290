/*
 * Holds the build-time choice of target and distribution channel as constants;
 * CaveApplication.onCreate switches on CAVE_CHANNEL to pick which SDK to initialise.
 */
package org.cocos2dx.cpp;

public class CaveConfig {
	public static final CaveTarget CAVE_TARGET = CaveTarget.CN;
	/**
	 * Editing this constant selects the build's channel; a channel with no case in
	 * CaveApplication.onCreate gets no SDK setup at startup.
	 */
	public static final CaveChannel CAVE_CHANNEL = CaveChannel.CHANNEL_UC;

	public enum CaveTarget {
		GLOBAL,CN,DEVELOPMENT
	}

	public static enum CaveChannel {
		CHANNEL_DEV,
		CHANNEL_GOOGLEPLAY,
		CHANNEL_QIANBAO,
		CHANNEL_TENCENT,
		CHANNEL_360,
		CHANNEL_4399,
		CHANNEL_BAIDU,
		CHANNEL_DANGYUE,
		CHANNEL_JINLI,
		CHANNEL_KUPAI,
		CHANNEL_MUZHIWAN,
		CHANNEL_UC,
		CHANNEL_WANDOUJIA,
		CHANNEL_XIAOMI,
		CHANNEL_HUAWEI,
		CHANNEL_AIQIYI,
		CHANNEL_ANZHI,
		CHANNEL_LIANXIANG,
		CHANNEL_MEIZU,
		CHANNEL_OPPO,
		CHANNEL_PPTV,
		CHANNEL_SOUGOU,
		CHANNEL_VIVO,
		CHANNEL_XINLANG,
		CHANNEL_NUBIA,
		CHANNEL_DOUYU,
		CHANNEL_GUOPAN,
		CHANNEL_YUEYOU,
		CHANNEL_DIANXIN,
		CHANNEL_GUAIMAO,
		CHANNEL_TT,
		CHANNEL_QIK,
		CHANNEL_TENCENTCARNIVAL,
		CHANNEL_TAPTAP,
	}
}
