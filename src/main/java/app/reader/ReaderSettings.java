/*
 * Process-wide singleton holding the reader's choices as indexes into the ReaderConfig tables,
 * plus a brightness fraction. load() fills the fields from the reader_set preferences, and save()
 * writes them back; the setters and font-size steps change memory only, so nothing persists until
 * save() runs. Getters resolve the stored indexes through ReaderConfig on each call.
 */
package app.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public final class ReaderSettings {
    private static ReaderSettings instance;

    private int fontSizeIndex;
    private int theme;
    private int flipWay;
    private int readMode;
    private float brightness;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private String prefsName = "reader_set";
    private String themeKey = "theme";
    private String fontSizeKey = "fontsize";
    private String flipWayKey = "flipway";
    private String readModeKey = "readmode";
    private String brightnessKey = "brightness";

    /**
     * Creates the instance without loading it, so until load() runs every index is 0 and
     * brightness reads as 0.5.
     */
    public static ReaderSettings getInstance() {
        if (instance == null) {
            instance = new ReaderSettings();
        }

        return instance;
    }
    

    public final void setBrightness(float brightness) {
		this.brightness = brightness;
	}


	public final void setFlipWay(int index) {
		this.flipWay = index;
	}


	public final void load(Context context) {
        float brightness = 1.0f;

        // The fallback comes from the system setting on its 0–255 scale; for example, 128 gives
        // about 0.502. If the setting is missing, the fallback stays 1.0.
        try {
            brightness = Settings.System.getInt(context.getContentResolver(),
                    "screen_brightness") / 255f;
        } catch (Settings.SettingNotFoundException e1) {
            e1.printStackTrace();
        }

        prefs = context.getSharedPreferences(prefsName, 0);
        // Defaults when nothing is saved: font entry 1 (size 18), flip entry 2 (extra 3) and the
        // normal theme.
        fontSizeIndex = prefs.getInt(fontSizeKey,
                ReaderConfig.fontSizes.get(1).index);
        this.brightness = prefs.getFloat(brightnessKey,
                brightness);
        flipWay = prefs.getInt(flipWayKey, ReaderConfig.flipWays.get(2).index);
        readMode = prefs.getInt(readModeKey, ReaderConfig.themes.get(0).index);
    }

    public final ReaderTheme getCurrentFontSize() {
    	// The index stays within 0–5 because increaseFontSize and decreaseFontSize refuse to step
    	// past either end.
    	return ReaderConfig.fontSizes.get(fontSizeIndex);
    }
    
    public final void setReadMode(int index) {
		this.readMode = index;
	}


	public final void save(Context context) {
        prefs = context.getSharedPreferences(prefsName, 0);
        prefsEditor = prefs.edit();
        prefsEditor.putInt(themeKey, theme);
        prefsEditor.putInt(fontSizeKey, fontSizeIndex);
        prefsEditor.putInt(flipWayKey, flipWay);
        prefsEditor.putInt(readModeKey, readMode);
        prefsEditor.putFloat(brightnessKey, brightness);
        // commit writes synchronously on the calling thread.
        prefsEditor.commit();
    }

	public final boolean increaseFontSize() {
        boolean isSuccess = false;

        // At index 5 nothing changes and false is returned, which the popup turns into a toast.
        if (fontSizeIndex + 1 <= (ReaderConfig.fontSizes.size() - 1)) {
            fontSizeIndex += 1;
            isSuccess = true;
        }

        return isSuccess;
    }

    public final boolean decreaseFontSize() {
        boolean isSuccess = false;

        if (fontSizeIndex - 1 >= 0) {
            fontSizeIndex -= 1;
            isSuccess = true;
        }

        return isSuccess;
	}

	public final ReaderTheme getFlipWay() {
		return ReaderConfig.flipWays.get(flipWay);
	}

	public final float getBrightness() {
		// A zero value, as before load(), becomes 0.5 and is kept, so a later save() stores 0.5.
		if (brightness == 0) {
			brightness = 0.5f;
		}
		return brightness;
	}

	public final ReaderTheme getReadMode() {
		return ReaderConfig.themes.get(readMode);
	}

}
