// Stand-in for Forge's FMLPaths (host API): only what spiral_abyss calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR(Path.of("run", "config"));

    private Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path.toAbsolutePath();
    }

    public void set(Path value) {
        path = value;
    }
}
