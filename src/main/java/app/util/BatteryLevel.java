/*
 * Lazily created single holder for the last battery fraction set by the battery receiver.
 */
package app.util;

public final class BatteryLevel {
	
	private static BatteryLevel me;
	/**
	 * Reads as full (1.0) until the first broadcast arrives.
	 */
	private float level = 1;
	
	public static BatteryLevel getInstance(){
		if(me == null){
			me = new BatteryLevel();
		}
		return me;
	}
	
	public final void setLevel(float level){
		this.level = level;
	}
	
	public final float getLevel(){
		return level;
	}
	
}
