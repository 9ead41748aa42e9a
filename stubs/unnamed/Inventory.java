// Plain stand-in for an in-app billing helper's Inventory: the products the store says are owned.
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> skus;

    Inventory(Collection<String> ownedSkus) {
        this.skus = new HashSet<String>(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return skus.contains(sku);
    }
}
