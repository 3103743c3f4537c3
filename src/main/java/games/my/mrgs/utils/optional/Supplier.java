package games.my.mrgs.utils.optional;

public interface Supplier<T> {
    T get();
}
