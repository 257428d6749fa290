// Stand-in for Tencent MSDK (com.tencent.msdk), an outside sign-in SDK that can't be had here:
// a location result.
package com.tencent.msdk.api;

public class LocationRet {
	public int flag;
	public int platform;
	public double longitude;
	public double latitude;

	@Override
	public String toString() {
		return "LocationRet flag=" + flag + " platform=" + platform + " longitude=" + longitude + " latitude=" + latitude;
	}
}
