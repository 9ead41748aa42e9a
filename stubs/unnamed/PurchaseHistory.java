// Plain stand-in for an in-app billing helper's purchase history: the products the store reports
// as bought.
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PurchaseHistory {
    private final Set<String> skus;

    PurchaseHistory(Collection<String> ownedSkus) {
        this.skus = new HashSet<String>(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return skus.contains(sku);
    }
}
