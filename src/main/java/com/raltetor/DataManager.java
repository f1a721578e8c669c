/*
 * Holds app-wide data in public JSON fields that are assigned directly, plus two lookups over
 * them. getActivityTypeColor scans activityTypes for a matching name and returns its rgb string.
 * getPayType does a reverse lookup from a numeric value to its key in payTypes.
 */
package com.raltetor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class DataManager {

    public int chargeRate;
    public boolean cardAuthEnable;
    public JSONObject user;
    public JSONObject gossipUser;
    public JSONObject cities;
    public JSONObject schools;
    public JSONArray defaultTags;
    public JSONArray activityTypes;
    public JSONArray activityTags;
    public JSONArray registerTags;
    public JSONArray banks;
    public JSONObject payTypes;
    public JSONObject broadcast;

    public String getActivityTypeColor(String type) {

        for (int i = 0; i < activityTypes.size(); i++) {
            JSONObject typeJSON = activityTypes.getJSONObject(i);
            if (typeJSON.getString("name").equals(type)) {
                return typeJSON.getString("rgb");
            }
        }
        // An unmatched type falls back to "000000".
        return "000000";
    }

    public String getPayType(int reward) {
        String[] keys = payTypes.keySet().toArray(new String[0]);

        for (String key : keys) {
            int value = payTypes.getInteger(key);
            if (value == reward) {
                return key;
            }
        }

        // No key holding that value gives null. If several keys match, the first one in key-set
        // order wins.
        return null;
    }
}
