/*
 * Callback pair that receives either a successful result or the exception raised while producing
 * it.
 */
package com.example.smartsteps.Async;

public interface AsyncTaskCallback<T> {
    void handleResponse(T response);
    void handleFault(Exception e);
}
