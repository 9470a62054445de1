// Stand-in for DataFixerUpper's App (host API): only what spiral_abyss calls.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
