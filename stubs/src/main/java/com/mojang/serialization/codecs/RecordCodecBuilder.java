// Stand-in for DataFixerUpper's RecordCodecBuilder (host API): only what spiral_abyss calls.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<JsonElement, F> decoder;

    public RecordCodecBuilder(Function<JsonElement, F> decoder) { this.decoder = decoder; }

    public F decode(JsonElement input) { return decoder.apply(input); }

    /**
     * The codec only decodes a JsonElement directly, without the library's encoding or DataResult
     * errors.
     */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = (RecordCodecBuilder<O, O>) builder.apply(new Instance<>());
        return record::decode;
    }

    public static final class Mu<O> implements K1 {}

    public static final class Instance<O> {}
}
