/*
 * Bundles a phone number with a theme type and three strings: background, call-answer and
 * call-refuse. All fields are set together by the one constructor.
 */
package com.jaltedor.vo;

public class CallTheme {
    public String number;
    public int type;
    public String background;
    public String callAnswer;
    public String callRefuse;

    public CallTheme(String number, int type, String background, String callAnswer, String callRefuse) {
        this.number = number;
        this.type = type;
        this.background = background;
        this.callAnswer = callAnswer;
        this.callRefuse = callRefuse;
    }
}
