// Replacement for Mojang's DataFixerUpper serialization: a two-way converter between values and a data format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }
    };

    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) {
            return DataResult.success(ops.createInt(value));
        }
    };

    Codec<Long> LONG = new Codec<>() {
        public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long value) {
            return DataResult.success(ops.createLong(value));
        }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }
    };

    /** Decodes through this codec then a check that may fail; encodes with a plain function back. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return self.encodeStart(ops, from.apply(value));
            }
        };
    }

    /**
     * A list. Elements that fail are left out and their errors joined, so a list with bad
     * elements gives an error whose partial result holds the good ones (and the partial results
     * of elements that were only partly read).
     */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(elements -> collect(elements, element -> self.parse(ops, element)));
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                return collect(value, element -> self.encodeStart(ops, element)).map(ops::createList);
            }
        };
    }

    private static <I, O> DataResult<List<O>> collect(List<I> inputs, Function<I, DataResult<O>> convert) {
        List<O> results = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (I input : inputs) {
            convert.apply(input).resultOrPartial(errors::add).ifPresent(results::add);
        }
        List<O> list = List.copyOf(results);
        return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
    }

    /** A required field of a record. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T field = input.get(name);
                return field == null ? DataResult.error(() -> "Missing required field \"" + name + "\"")
                        : self.parse(ops, field);
            }

            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> output) {
                return self.encodeStart(ops, value).map(field -> put(output, name, field));
            }
        };
    }

    /**
     * An optional field: missing gives Optional.empty(). Present but malformed gives the error
     * with a partial result (the partly read value, else empty), so the record around it loads.
     */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T field = input.get(name);
                if (field == null) {
                    return DataResult.success(Optional.empty());
                }
                DataResult<A> result = self.parse(ops, field);
                Optional<String> error = result.error();
                return error.isEmpty() ? result.map(Optional::of)
                        : DataResult.error(error::get, result.resultOrPartial(ignored -> { }));
            }

            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> output) {
                return value.isEmpty() ? DataResult.success(output)
                        : self.encodeStart(ops, value.get()).map(field -> put(output, name, field));
            }
        };
    }

    /**
     * An optional field with a default: missing gives the default. Present but malformed gives
     * the error with a partial result (the partly read value, else the default). The value is
     * always written, default or not.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return optional.decode(ops, input).map(value -> value.orElse(defaultValue));
            }

            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> output) {
                // Writes the value even when it equals the default; DataFixerUpper leaves such a
                // field out.
                return optional.encode(Optional.of(value), ops, output);
            }
        };
    }

    private static <T> Map<String, T> put(Map<String, T> output, String name, T field) {
        output.put(name, field);
        return output;
    }
}
