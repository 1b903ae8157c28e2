/*
 * Collects Reactive Streams subscriptions and cancels them all on dispose, then empties the list
 * so the holder can be reused.
 */
package com.pellanix.playchat.common;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

public class CompositeSubscription {

    private List<Subscription> list = new ArrayList<>();

    public void add(Subscription s){
        list.add(s);
    }

    public void dispose() {
        for(Subscription s: list){
            s.cancel();
        }
        list.clear();
    }
}
