/*
 * Generic async callback delivering either a typed response or an exception.
 */
package com.qs.listener;

public interface ResponseListener<T> {

    void onSuccess(T response);

    void onError(Exception e);
}
