// Stand-in for GeckoLib's LazyVariable (host API): only what spiral_abyss calls.
package software.bernie.geckolib.core.molang;

import java.util.function.DoubleSupplier;

public class LazyVariable {
    private final String name;
    private DoubleSupplier valueSupplier;

    public LazyVariable(String name, double value) {
        this.name = name;
        this.valueSupplier = () -> value;
    }

    public void set(DoubleSupplier supplier) {
        valueSupplier = supplier;
    }

    public double get() {
        return valueSupplier.getAsDouble();
    }
}
