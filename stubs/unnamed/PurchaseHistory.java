// Plain stand-in for an in-app billing helper's purchase history: the products the store reports
// as bought. It holds them as the Inventory stand-in does.
package unnamed;

import java.util.Collection;

public class PurchaseHistory extends Inventory {
    PurchaseHistory(Collection<String> ownedSkus) {
        super(ownedSkus);
    }
}
