package games.my.mrgs.privacy.internal;

/**
 * Shared single instance; neither this class nor its base declares any state.
 */
public final class UmpStep extends HandlerBase {
    public static final UmpStep INSTANCE = new UmpStep();
}
