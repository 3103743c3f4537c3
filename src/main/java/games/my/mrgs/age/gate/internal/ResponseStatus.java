package games.my.mrgs.age.gate.internal;

/** The sandbox provider's responseStatus texts and the error codes they stand for. */
enum ResponseStatus {
    NO_ERROR("NO_ERROR", 0),
    INTERNAL_ERROR("INTERNAL_ERROR", -100),
    PLAY_STORE_VERSION_OUTDATED("PLAY_STORE_VERSION_OUTDATED", -6),
    PLAY_STORE_NOT_FOUND("PLAY_STORE_NOT_FOUND", -2);

    final String msg;
    private final int code;

    ResponseStatus(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
