// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.common.util;

import java.util.Objects;
import java.util.Optional;

/**
 * Unlike Forge, nothing here invalidates or locks: present stays present, and racing threads may
 * each run the supplier.
 */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final NonNullSupplier<T> supplier;
    private T resolved;

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    private T value() {
        if (resolved == null && supplier != null) resolved = Objects.requireNonNull(supplier.get(), "LazyOptional supplier returned null");
        return resolved;
    }

    private boolean isPresent() {
        return supplier != null;
    }

    public void ifPresent(NonNullConsumer<? super T> consumer) {
        if (isPresent()) consumer.accept(value());
    }

    public Optional<T> resolve() {
        return isPresent() ? Optional.of(value()) : Optional.empty();
    }
}
