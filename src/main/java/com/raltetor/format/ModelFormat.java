/*
 * Turns user JSON, reward amounts and timestamps into display strings. Several methods read
 * App.instance's data manager: the signed-in user decides whether full names are shown, and
 * negative rewards are looked up as pay types.
 */
package com.raltetor.format;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ModelFormat {

    public static String formatUserHead(JSONObject userJSON) {
        if (userJSON != null) {
            String headKey = userJSON.getString("head_key");

            if (headKey != null) {


                // Prefixes head_key with a fixed base URL. The result is null when the user or the
                // key is absent.
                return "http://files.example/" + headKey;
            }
        }

        return null;
    }

    public static String formatRewardString(int reward) {
        String rewardStr;
        // Negative values are codes resolved by getPayType. Zero and above are shown as the number
        // followed by a fixed suffix, so 5 becomes "5" plus that suffix.
        if (reward < 0) {
            rewardStr = App.instance.getDataManager().getPayType(reward);
        } else {
            rewardStr = reward + "门票";
        }
        return rewardStr;
    }

    public static String formatUserFullname(JSONObject userJSON) {
        String s;
        if (userJSON == null) {
            s = "#已被删除的用户#";
        } else {
            JSONObject selfUser = App.instance.getDataManager().user;
            // Full names are shown only when the signed-in user has real_name_auth, and otherwise
            // the sex-based form is used. A missing lastname becomes empty, leaving only name.
            if (selfUser != null && selfUser.getBoolean("real_name_auth")) {
                String lastname = userJSON.getString("lastname") != null ? userJSON.getString("lastname") : "";
                s = lastname + userJSON.getString("name");
            } else {
                s = formatUserPrivateCall(userJSON);
            }
        }

        return s;
    }

    public static String formatUserPrivateCall(JSONObject userJSON) {
        if (userJSON == null) {
            return "未知";
        }
        // Only the exact value "男" gives "Mr."; any other value gives "Miss.".
        String sexPrefix = userJSON.getString("sex").equals("男") ? "Mr." : "Miss.";

        return sexPrefix + userJSON.getString("lastname");
    }

    public static String formatUserTitle(JSONObject userJSON) {
        String s;
        if (userJSON == null) {
            s = "未知";
        } else {
            int type = userJSON.getInteger("type");
            // type 0 shows company and position. Every other type shows school plus a fixed label.
            if (type == 0) {
                s = userJSON.getString("company") + ", " + userJSON.getString("position");
            } else {
                s = userJSON.getString("school") + ", " + "学生";
            }
        }

        return s;
    }

    public static String formatNoticeTime(long time) {
        // 过去timestamp对应的date
        Date date = new Date(time);

        // 展示格式
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm");

        // 过去timestamp格式后的字符串
        String timeStr = dateFormat.format(date);

        // hh is a 12-hour clock, so the prefix alone separates hours before noon from those after.
        // For example, 14:05 local time formats as "02:05" and gets the second prefix.
        if (date.getHours() < 12) {
            timeStr = "上午 " + timeStr;
        } else {
            timeStr = "下午 " + timeStr;
        }


        return timeStr;
    }
}
