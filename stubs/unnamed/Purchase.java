// Plain stand-in for an in-app billing helper's Purchase: the product a purchase was for.
package unnamed;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
