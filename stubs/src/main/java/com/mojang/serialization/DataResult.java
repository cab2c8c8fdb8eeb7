// Stand-in for DataFixerUpper's DataResult: a decoded or encoded value, or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The error message, if this is an error. */
    public Optional<String> errorMessage() {
        return isError() ? Optional.of(error.get()) : Optional.empty();
    }

    /**
     * An error here carries no partial value, so after reporting the message this gives empty,
     * unlike DataFixerUpper, whose errors can carry a partial result that this method returns.
     */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isError()) onError.accept(error.get());
        return result();
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) throw exception.apply(error.get());
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return isError() ? (DataResult<T>) this : success(function.apply(value));
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
        return isError() ? (DataResult<T>) this : function.apply(value);
    }

    @Override
    public String toString() {
        return isError() ? "DataResult.Error[" + error.get() + "]" : "DataResult.Success[" + value + "]";
    }
}
