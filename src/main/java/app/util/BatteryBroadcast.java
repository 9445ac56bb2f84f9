/*
 * Receives battery-change broadcasts and stores the charge, as a fraction of full, in the shared
 * BatteryLevel holder; other actions are ignored.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryBroadcast extends BroadcastReceiver {

    StringBuffer levelText = new StringBuffer();
    
	@Override
	public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction();  
		        if(Intent.ACTION_BATTERY_CHANGED.equals(action)){  
		            // Cleared first so the buffer holds only the latest "NN%" text.
		            levelText.setLength(0);  
		            int level = intent.getIntExtra("level", 0);  
		            int scale = intent.getIntExtra("scale", 100);  
		            levelText.append(level);  
		            levelText.append("%"); 
		            // The cast comes before the division, so level 45 of scale 100 gives 0.45 and
		            // not integer 0.
		            float p = (float)level/scale;
		            BatteryLevel.getInstance().setLevel(p);
		        }  
	}
}
