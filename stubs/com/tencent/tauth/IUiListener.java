/*
 * Stand-in for the QQ SDK's IUiListener, which is not served: how a QQ call answers.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
