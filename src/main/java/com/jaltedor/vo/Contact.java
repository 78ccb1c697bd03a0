/*
 * Holds one contact and exports it as a React Native map, deriving a yyyy-MM-dd date from the id.
 */
package com.jaltedor.vo;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Contact {
    public int _id;
    public String name;
    public String number;
    public String image;
    public String date;
    public int isBlock;

    public Contact() {
    }

    /**
     * Parameters take number before name, the reverse of the field order.
     */
    public Contact(int _id, String number, String name, String image, int isBlock) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        this._id = _id;
        this.number = number;
        this.name = name;
        this.image = image;
        this.isBlock = isBlock;
        // The caller's _id is treated as seconds; the long cast prevents int overflow when scaling
        // to milliseconds.
        this.date = format.format(new Date((long) _id * 1000L));
    }

    public WritableMap toMap() {
        WritableMap map = Arguments.createMap();
        map.putInt("_id", this._id);
        map.putString("number", this.number);
        map.putString("name", this.name);
        map.putString("image", this.image);
        map.putInt("isBlock", this.isBlock);
        map.putString("date", this.date);
        return map;
    }
}
