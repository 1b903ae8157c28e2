/*
 * Shares one BehaviorProcessor per key, so every observer of a key gets its latest value and then
 * later updates. observe creates the processor on first use, seeds it from the supplier and counts
 * subscriptions. Each cancel lowers the count, and at zero the processor is dropped, so the next
 * observe asks the supplier again. notify reaches only keys whose processor currently exists.
 */
package com.pellanix.playchat.profile;

import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;

import java.util.HashMap;
import java.util.Map;

public class ObserveMap<K,V>  {

    private Map<K, BehaviorProcessor<V>> processorMap = new HashMap();
    /**
     * Live subscriptions per key. A key with none is removed rather than stored at zero.
     */
    private Map<K, Integer> subscribeCntMap = new HashMap<>();
    private Supplier<K, V> supplier;

    public ObserveMap(Supplier<K, V> supplier) {
        this.supplier = supplier;
    }

    private synchronized BehaviorProcessor<V> getOrNewProcessor(K key) {
        BehaviorProcessor<V> behaviorProcessor = processorMap.get(key);
        if (behaviorProcessor == null) {
            // A null from the supplier gives a processor with no value, so subscribers wait for
            // the first notify instead of receiving null.
            V value = supplier.supply(key);
            if(value != null) {
                behaviorProcessor = BehaviorProcessor.createDefault(value);
            } else {
                behaviorProcessor = BehaviorProcessor.create();
            }
            processorMap.put(key, behaviorProcessor);
        }
        return behaviorProcessor;
    }

    private synchronized void doOnCancel(K key) {
        int subscribeCnt = decreaseSubscribeCount(key);
        BehaviorProcessor<V> behaviorProcessor = processorMap.get(key);
        if (behaviorProcessor == null) {
            return;
        }
        if (subscribeCnt > 0) {
            return;
        } else {
            processorMap.remove(key);
        }
    }

    private synchronized void increaseSubscribeCount(K key) {
        Integer cnt = subscribeCntMap.get(key);
        if (cnt == null) {
            subscribeCntMap.put(key, 1);
        } else {
            subscribeCntMap.put(key, cnt + 1);
        }
    }

    private synchronized int decreaseSubscribeCount(K key) {
        Integer cnt = subscribeCntMap.get(key);
        if (cnt == null) {
            // An unknown key counts as zero, which lets doOnCancel drop the processor.
            return 0;
        }
        if (cnt - 1 <= 0) {
            subscribeCntMap.remove(key);
        } else {
            subscribeCntMap.put(key, cnt - 1);
        }
        return cnt - 1;
    }

    public void notify(K key, V value) {
        BehaviorProcessor<V> behaviorProcessor = processorMap.get(key);
        if (behaviorProcessor == null) {
            return;
        }
        behaviorProcessor.onNext(value);
    }

    public Flowable<V> observe(K key) {
        // The hooks wrap each subscription, so the count follows real subscribers rather than
        // calls to observe. onBackpressureDrop discards items a slow observer has not requested.
        return getOrNewProcessor(key)
                .doOnSubscribe(s -> {
                    increaseSubscribeCount(key);
                })
                .doOnCancel(() -> {
                    doOnCancel(key);
                })
                .onBackpressureDrop();
    }

    public interface Supplier<K, V> {
        V supply(K k);
    }
}
