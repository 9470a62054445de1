// Stand-in for GeckoLib's MolangParser (host API): only what spiral_abyss calls.
package software.bernie.geckolib.core.molang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MolangParser {
    public static final Map<String, LazyVariable> VARIABLES = new ConcurrentHashMap<>();
}
