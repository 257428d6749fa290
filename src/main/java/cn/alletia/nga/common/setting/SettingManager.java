package cn.alletia.nga.common.setting;

import org.json.JSONObject;

/**
 * The settings JSON answered by sdk.sys.init. Values for one placement sit under
 * "placements" -> positionId, e.g. {"placements": {"<posId>": {"showclose": true}}}.
 */
public final class SettingManager {
    private volatile JSONObject settings = new JSONObject();

    public void setSettings(JSONObject settings) {
        this.settings = settings;
    }

    /**
     * The value as a string, or null when the key is missing.
     */
    public String getString(String key) {
        return settings.optString(key, null);
    }

    /**
     * The value set for one placement as the JSON holds it (a showclose flag is a Boolean), or
     * null when that placement or key is missing.
     */
    public Object getForPlacement(String key, String positionId) {
        JSONObject placements = settings.optJSONObject("placements");
        JSONObject placement = placements == null ? null : placements.optJSONObject(positionId);
        return placement == null ? null : placement.opt(key);
    }
}
