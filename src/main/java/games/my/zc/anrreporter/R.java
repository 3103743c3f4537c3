package games.my.zc.anrreporter;

public final class R {

    private R() {}

}
