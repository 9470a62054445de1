// Stand-in for DataFixerUpper's Products (host API): only what spiral_abyss calls.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/**
 * P1.apply ignores instance and decodes t1 directly, whereas DataFixerUpper maps the function
 * through the given applicative.
 */
public interface Products {
    final class P1<F extends K1, T1> {
        private final App<F, T1> t1;

        public P1(App<F, T1> t1) { this.t1 = t1; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function<T1, R> function) {
            RecordCodecBuilder<?, T1> field = (RecordCodecBuilder<?, T1>) t1;
            return (App<F, R>) new RecordCodecBuilder<>(json -> function.apply(field.decode(json)));
        }
    }
}
