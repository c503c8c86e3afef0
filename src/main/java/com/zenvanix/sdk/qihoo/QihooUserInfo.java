package com.zenvanix.sdk.qihoo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in Qihoo user, read from the login answer's user_me object.
 */
public class QihooUserInfo {
    private String id;
    private String name;

    /**
     * Reads the user's id and name. A missing key throws JSONException, which the caller catches.
     */
    public static QihooUserInfo parseUserInfo(JSONObject userMe) throws JSONException {
        QihooUserInfo userInfo = new QihooUserInfo();
        userInfo.id = userMe.getString("id");
        userInfo.name = userMe.getString("name");
        return userInfo;
    }
}
