package unnamed;

/**
 * Constants of the three purchases GameController.openLevel offers, indexed by its argument:
 * 0 the activation (正版验证), 1 the 1000 bananas, 2 the 3 hearts.
 */
public final class PurchaseData {
    /**
     * Price in yuan shown on the purchase screen; rows 1 and 2 are the prices named in their
     * messages.
     */
    public static int[] priceTiers = {2, 2, 1};

    /**
     * "name|description", the shop texts of GameStrings for rows 1 and 2.
     */
    public static String[] purchaseMessages = {"正版验证|需要2元开启正版验证",
            "购买香蕉|需要2元购买香蕉1000个", "购买心|需要1元购买心3个"};
}
