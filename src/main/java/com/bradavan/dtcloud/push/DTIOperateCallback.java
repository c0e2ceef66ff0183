/*
 * Generic callback: success carries a typed result and a code, failure an error object, code and
 * message.
 */
package com.bradavan.dtcloud.push;

/**
 * 操作结果回调
 */
public interface DTIOperateCallback<T> {
    void onSuccess(T result, int code);

    void onFail(Object error, int errorCode, String errorMsg);
}
