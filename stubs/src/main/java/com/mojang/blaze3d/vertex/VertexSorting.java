// Stand-in for blaze3d's VertexSorting (host API): only what spiral_abyss calls.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting f_276633_ = new VertexSorting() {
    };
}
