/*
 * getTracker returns a dynamic proxy for an interface. Each call on the proxy walks the observer
 * list as it is at that moment, so observers added later still receive calls made through older
 * proxies.
 */
package com.transsion.gamecore.track;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans tracker calls out to observers: a tracker of type T calls each observer that implements T,
 * as registered at the time of the call.
 */
public final class TrackerHelper {
    private static final List<Object> observers = new CopyOnWriteArrayList<>();

    private TrackerHelper() {
    }

    public static void addObserver(Object observer) {
        observers.add(observer);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getTracker(final Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // equals, hashCode and toString answer for the proxy itself, by identity.
                if (method.getDeclaringClass() == Object.class) {
                    if (method.getName().equals("equals")) {
                        // Equal only to the very same proxy instance.
                        return proxy == args[0];
                    }
                    int identity = System.identityHashCode(proxy);
                    return method.getName().equals("hashCode") ? identity : type.getName() + "@" + Integer.toHexString(identity);
                }
                for (Object observer : observers) {
                    if (type.isInstance(observer)) {
                        call(observer, method, args);
                    }
                }
                // Every call answers null, so a tracker interface needs void or object-typed
                // methods; a primitive return type would throw NullPointerException on unboxing.
                return null;
            }
        });
    }

    private static void call(Object observer, Method method, Object[] args) throws Throwable {
        try {
            method.invoke(observer, args);
        } catch (InvocationTargetException e) {
            // The observer's own exception is rethrown unwrapped, and the observers after it in
            // the list are not called.
            throw e.getCause();
        }
    }
}
