/*
 * Holds one call-log entry and turns it into a React Native map. The full constructor stamps the
 * entry with the current time, and that time serves as both its id and its date. The no-arg
 * constructor leaves every field at its Java default.
 */
package com.jaltedor.vo;

import com.jaltedor.utils.AppUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CallLog {
    public int _id;
    public String number;
    public String name;
    public String image;
    public int callType;
    public int callDetail;
    public int start;
    public int end;
    public String date;
    public int spamScore;

    public CallLog() {
    }

    public CallLog(String number, String name, String image, int callType, int callDetail, int spamScore, int start, int end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        this._id = AppUtils.unixTime();
        this.number = number;
        this.name = name;
        this.image = image;
        this.callType = callType;
        this.callDetail = callDetail;
        this.spamScore = spamScore;
        this.start = start;
        this.end = end;
        // The id is read as seconds and converted to milliseconds; the long cast keeps _id * 1000
        // from overflowing int. For example, 86400 becomes 86400000 ms, which is formatted in the
        // JVM's default time zone.
        this.date = format.format(new Date((long) this._id * 1000L));
    }

    /**
     * Copies every field under a key spelled exactly like the field.
     */
    public WritableMap toMap() {
        WritableMap map = Arguments.createMap();
        map.putInt("_id", this._id);
        map.putString("number", this.number);
        map.putString("name", this.name);
        map.putString("image", this.image);
        map.putInt("callType", this.callType);
        map.putInt("callDetail", this.callDetail);
        map.putInt("spamScore", this.spamScore);
        map.putInt("start", this.start);
        map.putInt("end", this.end);
        map.putString("date", this.date);
        return map;
    }
}
