/*
 * Turns the callbacks of an IabHelper for in-app purchases into RxJava Observables and ties each
 * purchase to requests made through C.conn(). Once the helper's setup succeeds, the constructor
 * reads the owned purchases and sends each one through the same request-then-consume path that buy
 * ends with. buy asks for a payload, launches the purchase flow with it, and then consumes the
 * result. Every callback reads the shared mHelper field, which onDestroy disposes and sets to
 * null. Purchase results arrive only if the host activity forwards onActivityResult here.
 */
package com.pellanix.playchat.common.iabutils;

import android.app.Activity;
import android.content.Intent;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;

import io.reactivex.Observable;

import net.sylania.memberplay.model.exceptions.MessageResponseException;

public class IabObservableHelper {
    /**
     * Request code handed to launchPurchaseFlow. The host activity's result for this code must be
     * forwarded to onActivityResult.
     */
    private final int requestId;
    /**
     * Set to null by onDestroy. Callbacks that arrive afterwards check it and then either report
     * failure or stop.
     */
    private IabHelper mHelper;

    public IabObservableHelper(final Activity activity, int requestId, String base64EncodedPublicKey) {

        this.requestId = requestId;

        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // disable verbose logging
        mHelper.enableDebugLogging(false);

        C.log("Starting setup.");

        // Setup finishes asynchronously, so the constructor returns before the helper is ready,
        // and the sweep below runs only from this listener.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                C.log("Setup finished.");
                if (!result.isSuccess()) {
                    // There was a problem.
                    C.error("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                    return;

                C.log("Setup successful. Querying inventory.");

                // Sends each purchase still owned on the device through requestPurchaseConsume.
                // The subscription is not kept, and its items and errors both go to O::ignore.
                inventory()
                        .filter(inventory -> inventory.getPurchaseSize() > 0)
                        .flatMap(inventory -> Observable.fromIterable(inventory.getAllPurchases()))
                        .flatMap(purchase -> requestPurchaseConsume(purchase))
                        .subscribe(O::ignore, O::ignore);
            }
        });

    }

    /**
     * 1. Request purchase payload
     * 2. Do purchase
     * 3. Request consume
     * 4. Consume purchase in device
     */
    public Observable<Purchase> buy(Activity activity, String sku) {
        // Each step starts only when the previous one emits. An error in the payload request, the
        // purchase flow or the consume therefore stops the remaining steps and reaches the
        // subscriber.
        return O
                .create(C.conn().requestPurchasePayload(sku))
                .flatMap(payload -> purchase(activity, sku, payload))
                .flatMap(this::requestPurchaseConsume);
    }

    /**
     * Queries the owned purchases.
     */
    private Observable<Inventory> inventory() {
        return Observable
                .<Inventory>create(e -> {
                    // Each subscription starts a new query. The emitter receives either exactly
                    // one inventory followed by completion, or one error, and observeOn moves
                    // those signals to the O.main() scheduler.
                    mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            C.log("Query inventory finished.");
                            // A null helper here means onDestroy ran while the query was pending,
                            // so the result is reported as a purchase failure instead of being
                            // used.
                            if (mHelper == null) {
                                e.onError(new MessageResponseException(C.context().getString(R.string.txt_purchase_failure)));
                                return;
                            }
                            if (result.isFailure()) {
                                e.onError(new MessageResponseException(C.context().getString(R.string.txt_purchase_failure)));
                                return;
                            }
                            C.log("Query inventory was successful.:" + inventory.getAllPurchases() + ", skus:" + inventory.getAllSkus());
                            e.onNext(inventory);
                            e.onComplete();
                        }
                    });
                })
                .observeOn(O.main());
    }

    private Observable<Purchase> requestPurchaseConsume(Purchase p) {
        // The device consume starts only after the request built from the purchase's original JSON
        // emits. If that request fails, consumeAsync is never called for this purchase.
        return O.create(C.conn().requestPurchaseConsume(p.getOriginalJson()))
                .flatMap(r -> consume(p));
    }

    /**
     * 4. Consume purchase in device
     */
    private Observable<Purchase> consume(Purchase purchase) {
        return Observable
                .<Purchase>create(e -> {
                    // The listener's purchase parameter shadows the outer one, and on success it
                    // is the callback's value that is emitted.
                    mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    C.log("Consumption finished. Purchase: " + purchase + ", result: " + result);
                                    if (mHelper == null) {
                                        e.onError(new MessageResponseException(C.context().getString(R.string.txt_purchase_failure)));
                                        return;
                                    }
                                    if (result.isSuccess()) {
                                        C.log("Consumption successful. Provisioning.");
                                        e.onNext(purchase);
                                        e.onComplete();
                                    } else {
                                        e.onError(new MessageResponseException(C.context().getString(R.string.txt_purchase_failure)));
                                    }
                                    C.log("End consumption flow.");
                                }
                            }
                    );
                })
                .observeOn(O.main());
    }


    /**
     * Returns true when the helper handled the result or has already been disposed. Returns false
     * when the caller should process the result itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        C.log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (mHelper == null) {
            return true;
        }
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            return false;
        } else {
            C.log("onActivityResult handled by IABUtil.");
            return true;
        }
    }

    /**
     * 2. Purchase purchase in device
     */
    private Observable<Purchase> purchase(final Activity activity, String skuId, String payload) {
        return Observable
                .<Purchase>create(e -> {
                    // requestId is the request code for the launched flow, and payload is the
                    // string emitted by requestPurchasePayload in buy.
                    mHelper.launchPurchaseFlow(activity, skuId, requestId,
                            new IabHelper.OnIabPurchaseFinishedListener() {
                                @Override
                                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                    C.log("Purchase finished: " + result + ", purchase: " + purchase);
                                    if (mHelper == null) {
                                        e.onError(new MessageResponseException(activity.getString(R.string.txt_purchase_failure)));
                                        return;
                                    }
                                    if (result.isFailure()) {
                                        e.onError(new MessageResponseException(activity.getString(R.string.txt_purchase_failure)));
                                        return;
                                    }
                                    C.log("Purchase successful.");
                                    e.onNext(purchase);
                                    e.onComplete();
                                }
                            }, payload);
                })
                .subscribeOn(O.main());
    }


    public void onDestroy() {
        // The null check lets repeated calls do nothing. After the field is nulled, any pending
        // callbacks take their failure or early-return branches.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}
