/*
 * Turns any listener interface into a dynamic proxy whose callbacks are replayed on the main
 * thread. wrap builds the proxy around a UIInvocationHandler that holds the real listener. invoke
 * answers equals, hashCode and toString at once on the calling thread and posts every other call
 * to the shared main-thread Handler. unwrap lets equals see through another wrapper, so two
 * wrappers of one listener compare equal.
 */
package com.eltetec.app.widget;

import android.os.Handler;
import android.os.Looper;

import com.eltetec.android.utils.LoggerUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a listener so that every callback runs on the main thread, whatever thread the SDK calls
 * it from. equals, hashCode and toString answer for the wrapped listener, so a fresh wrapper of
 * the same listener removes the one registered before.
 */
public class UIListenerWrapper {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI thread
     * in the order they were posted.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The listener methods return nothing, so each call is posted and returns at once.
     */
    @SuppressWarnings("unchecked")
    public static <T> T wrap(Class<T> listenerClass, T listener) {
        // The proxy implements only listenerClass, which must be an interface;
        // Proxy.newProxyInstance throws IllegalArgumentException for a class.
        return (T) Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass},
                new UIInvocationHandler(listener));
    }

    private static class UIInvocationHandler implements InvocationHandler {
        private final Object target;

        UIInvocationHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
            // Object methods are answered synchronously because removal by equals needs a real
            // result, not a posted call.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return target.equals(unwrap(args[0]));
                    case "hashCode":
                        return target.hashCode();
                    case "toString":
                        return target.toString();
                    default:
                        return method.invoke(target, args);
                }
            }
            // The call is replayed later with the same args array; an exception thrown by the
            // listener is unwrapped to its cause and logged, not rethrown.
            MAIN_HANDLER.post(() -> {
                try {
                    method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    LoggerUtil.e("UIListenerWrapper " + method.getName(), e.getCause());
                } catch (IllegalAccessException e) {
                    LoggerUtil.e("UIListenerWrapper " + method.getName(), e);
                }
            });
            return null;
        }
    }

    /**
     * Another wrapper compares by the listener it wraps.
     */
    private static Object unwrap(Object other) {
        if (other != null && Proxy.isProxyClass(other.getClass())) {
            InvocationHandler handler = Proxy.getInvocationHandler(other);
            if (handler instanceof UIInvocationHandler) {
                return ((UIInvocationHandler) handler).target;
            }
        }
        return other;
    }
}
