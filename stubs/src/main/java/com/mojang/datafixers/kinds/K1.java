// Stand-in for DataFixerUpper's K1 (host API): only what spiral_abyss calls.
package com.mojang.datafixers.kinds;

public interface K1 {
}
