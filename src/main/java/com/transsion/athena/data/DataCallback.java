package com.transsion.athena.data;

public interface DataCallback<T> {
    void onData(T data);
}
