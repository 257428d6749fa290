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
	
	/**
	 * Callers get their own copy of the constants array.
	 */
	public static AdEventType[] copyValues(){
		return values().clone();
	}
	
	/**
	 * Matches by exact, case-sensitive constant name; returns null for null or unmatched input.
	 */
	public static AdEventType fromString(String AdLifeEventStr){
		AdEventType type = null;
		if(AdLoadSucc.toString().equals(AdLifeEventStr))type = AdLoadSucc;
		else if(AdLoadFail.toString().equals(AdLifeEventStr))type = AdLoadFail;
		else if(AdReady.toString().equals(AdLifeEventStr))type = AdReady;
		else if(Clicked.toString().equals(AdLifeEventStr))type = Clicked;
		else if(ResourceLoadFail.toString().equals(AdLifeEventStr))type = ResourceLoadFail;
		else if(AdClosed.toString().equals(AdLifeEventStr))type = AdClosed;
		else if(AdLeftApplication.toString().equals(AdLifeEventStr))type = AdLeftApplication;
		else if(AdReturnApplication.toString().equals(AdLifeEventStr))type = AdReturnApplication;
		return type;
	}
}
