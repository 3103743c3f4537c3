package games.my.mrgs.utils;

public class MRGSPair<A, B> {
    public final A first;
    public final B second;

    public MRGSPair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
