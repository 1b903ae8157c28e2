/*
 * A callback that receives either a result or the exception that prevented it.
 */
package net.sylania.streamprotocol;

public interface BaseListener<T> {

    void onSuccess(T o) throws Exception;

    void onFailure(Exception e);
}
