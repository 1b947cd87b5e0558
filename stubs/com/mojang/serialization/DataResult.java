// Replacement for Mojang's DataFixerUpper serialization: a decode/encode result, an error, or an error with a partial result.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final Optional<R> value;     // the result, or the partial result of an error
    private final Supplier<String> error; // null on success

    private DataResult(Optional<R> value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(Optional.of(result), null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(Optional.empty(), message);
    }

    /** An error that still carries what could be read or written. */
    public static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new DataResult<>(Optional.of(partialResult), message);
    }

    /** The error message, if any. */
    public Optional<String> error() {
        // Gives the message string, where DataFixerUpper's error() gives the error object.
        return error == null ? Optional.empty() : Optional.of(error.get());
    }

    /** Hands the error message (if any) to onError and gives the result or the partial result. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) {
            onError.accept(error.get());
        }
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return new DataResult<>(value.map(function), error);
    }

    /** Errors of both steps are joined; a partial result goes on through the function. */
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        if (value.isEmpty()) {
            return new DataResult<>(Optional.empty(), error);
        }
        DataResult<T> next = function.apply(value.get());
        Supplier<String> joined = error == null ? next.error
                : next.error == null ? error
                : () -> error.get() + "; " + next.error.get();
        return new DataResult<>(next.value, joined);
    }
}
