/*
 * Receives a request's outcome, tagged with the caller's request type number.
 */
package com.dralevo.squaredance.http;

public interface ResultCallback<T> {

    void onSuccess(int requestType, String response, T mData);

    void onFailure(int requestType, String error);
}
