package games.my.mrgs.age.gate.internal.exceptions;

/** An age request failure carrying its error code. */
public class AgeRangeApiException extends Exception {
    private final int code;

    public AgeRangeApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
