/*
 * Records a purchased theme's id and type. toMap exports only the id, so type is not passed on.
 */
package com.jaltedor.vo;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class PurchasedTheme {
    public String _id;
    public int type;

    public PurchasedTheme() {
    }

    public PurchasedTheme(String _id, int type) {
        this._id = _id;
        this.type = type;
    }

    public WritableMap toMap() {
        WritableMap map = Arguments.createMap();
        map.putString("_id", this._id);
        return map;
    }
}
