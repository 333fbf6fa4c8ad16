package com.fenvitix.api.friend;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Which apps the system share sheet offers: rule 2 keeps only the listed apps, rule 1 leaves
 * them out. An app is listed when its package is in match or its activity name contains an
 * entry of contains.
 */
public class INTLSysFriendCustomPadInfo {
    public int rule_;
    public List<String> match_;
    public List<String> contains_;

    public INTLSysFriendCustomPadInfo(JSONObject json) {
        // 0 when "rule" is absent.
        rule_ = json.optInt("rule");
        match_ = strings(json.optJSONArray("match"));
        contains_ = strings(json.optJSONArray("contains"));
    }

    /**
     * A missing array stays null, not empty, so callers can tell absent from empty.
     */
    private static List<String> strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
