/*
 * Lists the ad lifecycle events a web page can report. fromString maps a name back to its constant
 * and returns null for any name that matches none, including null, where valueOf would throw.
 */
package cn.alletia.nga.plugin.tit.event;

public enum AdEventType {
	AdLoadSucc(1),
	AdLoadFail(2),
	AdReady(3),
	Clicked(5), 
	ResourceLoadFail(8), 
	AdClosed(9), 
	AdLeftApplication(10), 
	AdReturnApplication(11);
	
	// The numeric code is accepted but not stored.
	AdEventType(int code){}
	
	public static AdEventType[] copyValues(){
		return values().clone();
	}
	
	/**
	 * Compares against each constant's toString, which here is its declared name, so matching is
	 * case-sensitive.
	 */
	public static AdEventType fromString(String name){
		AdEventType type = null;
		if(AdLoadSucc.toString().equals(name))type = AdLoadSucc;
		else if(AdLoadFail.toString().equals(name))type = AdLoadFail;
		else if(AdReady.toString().equals(name))type = AdReady;
		else if(Clicked.toString().equals(name))type = Clicked;
		else if(ResourceLoadFail.toString().equals(name))type = ResourceLoadFail;
		else if(AdClosed.toString().equals(name))type = AdClosed;
		else if(AdLeftApplication.toString().equals(name))type = AdLeftApplication;
		else if(AdReturnApplication.toString().equals(name))type = AdReturnApplication;
		return type;
	}
}
