// Stand-in for the in-app billing helpers' inventory (Play billing is not used here; see IabHelper).
package com.pellanix.playchat.common.iabutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases owned, by SKU. The stand-in IabHelper reports those it sold and has not consumed.
 */
public class Inventory {
    Map<String,Purchase> mPurchaseMap = new HashMap<String,Purchase>();

    Inventory() { }

    /** Returns the number of purchases owned. */
    public int getPurchaseSize() {
        return mPurchaseMap.size();
    }

    /** Returns a list of all owned product IDs. */
    public List<String> getAllSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    /** Returns a list of all purchases. */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }
}
