/*
 * Pairs an event type with a JSON payload; the one-argument constructor supplies an empty
 * JSONObject, so callers can read optional fields directly.
 */
package cn.alletia.nga.plugin.tit.event;

import org.json.JSONObject;

public final class AdEvent {
	
	private AdEventType type;
	private JSONObject data;
	
	public AdEvent(AdEventType type,JSONObject data){
		this.type = type;
		this.data = data;
	}
	public AdEvent(AdEventType type){
		this.type = type;
		this.data = new JSONObject();
	}
	
	final public AdEventType getType(){
		return type;
	}
	final public JSONObject getData(){
		return data;
	}
}
