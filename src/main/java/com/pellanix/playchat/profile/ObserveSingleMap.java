/*
 * Caches one value per key, loaded on demand by a Single from the supplier and shared through a
 * BehaviorProcessor. observe starts a request when the key's processor holds no value yet or a
 * refresh is forced, unless a request for that key is still running. The result reaches observers
 * through notify. Processors stay in the map once created.
 */
package com.pellanix.playchat.profile;

import com.pellanix.playchat.common.O;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;

import java.util.HashMap;
import java.util.Map;

public class ObserveSingleMap<K,V>  {

    private Map<K, BehaviorProcessor<V>> processorMap = new HashMap();
    private Map<K, Disposable> disposableMap = new HashMap();
    private Supplier<K, V> supplier;

    public ObserveSingleMap(Supplier<K, V> supplier) {
        this.supplier = supplier;
    }

    /**
     * Also creates the processor, so a value pushed before anyone observes is kept for the first
     * observer.
     */
    public void notify(K key, V value) {
        getOrNewProcessor(key).onNext(value);
    }

    private synchronized BehaviorProcessor<V> getOrNewProcessor(K key) {
        BehaviorProcessor<V> behaviorProcessor = processorMap.get(key);
        if (behaviorProcessor == null) {
            behaviorProcessor = BehaviorProcessor.create();
            processorMap.put(key, behaviorProcessor);
        }
        return behaviorProcessor;
    }

    private Single<V> request(K key) {
        return supplier.supply(key)
                .doOnSuccess(v -> {
                    notify(key, v);
                });
    }

    private synchronized boolean requestIfNeeded(K key) {
        Disposable disposable = disposableMap.get(key);
        // A Disposable that is not disposed means a request for the key is still in flight. A
        // finished Single reports disposed, so the next call requests again.
        if (disposable == null || disposable.isDisposed()) {
            Single<V> single = request(key);
            // request() already hands the value to the processor.
            Disposable newDisposable = single.subscribe(O::ignore);
            disposableMap.put(key, newDisposable);
            return false;
        }
        return false;
    }

    public Flowable<V> observe(K key) {
        return observe(key, false);
    }

    public Flowable<V> observe(K key, boolean forceRequest) {
        BehaviorProcessor<V> processor = getOrNewProcessor(key);
        if (!processor.hasValue() || forceRequest) {
            requestIfNeeded(key);
        }
        return processor.onBackpressureDrop();
    }

    public interface Supplier<K, V> {
        Single<V> supply(K k);
    }
}
