// Stand-in for Architectury's Event: listeners registered in order, called through invoker().
package dev.architectury.event;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    @SuppressWarnings("unchecked")
    public Event(Class<T> type) {
        invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            // Listener exceptions surface wrapped in UndeclaredThrowableException; Architectury's
            // invoker rethrows them as-is.
            for (T listener : listeners) method.invoke(listener, args);
            return null;
        });
    }

    public T invoker() { return invoker; }

    public void register(T listener) { listeners.add(listener); }
}
