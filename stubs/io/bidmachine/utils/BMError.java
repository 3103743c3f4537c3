// Stand-in for the BidMachine SDK's error (an ad service, not served here).
package io.bidmachine.utils;

public class BMError {
    public static final int NO_FILL = 103;
    public static final BMError NoFill = new BMError(NO_FILL, "No fill");
    public static final BMError NotLoaded = new BMError(107, "Ad is not loaded");
    private final int code;
    private final String message;

    public BMError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }
}
