// Stand-in for the Facebook login SDK (not available here): sign-in outcome callback.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
