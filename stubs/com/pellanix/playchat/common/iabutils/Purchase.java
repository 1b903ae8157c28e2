// Stand-in for the in-app billing helpers' purchase (Play billing is not used here; see IabHelper).
package com.pellanix.playchat.common.iabutils;

/**
 * An in-app billing purchase, kept as the purchase JSON the store returned.
 */
public class Purchase {
    String mOriginalJson;

    Purchase(String jsonPurchaseInfo) {
        mOriginalJson = jsonPurchaseInfo;
    }

    public String getOriginalJson() { return mOriginalJson; }

    @Override
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
