/*
 * Fans one callback out to every registered listener, in the order they were added.
 */
package net.sylania.streamprotocol;

import java.util.ArrayList;
import java.util.List;

public class BaseListenerGroup<T> implements BaseListener<T> {

        private List<BaseListener<T>> listeners = new ArrayList<>();

        @Override
        public void onSuccess(T o) throws Exception {
            // Dispatch holds the list lock, so adding a listener blocks while it runs. An
            // exception from one listener's onSuccess ends the loop and skips the listeners after
            // it.
            synchronized (listeners) {
                for (BaseListener<T> listener : listeners) {
                    listener.onSuccess(o);
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            synchronized (listeners) {
                for (BaseListener<T> listener : listeners) {
                    listener.onFailure(e);
                }
            }
        }

        /**
         * Returns this so that registrations can be chained.
         */
        public BaseListenerGroup<T> listener(BaseListener<T> listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
            return this;
        }

}
