// Plain stand-in for an ad-measurement SDK's proxy factory: wraps a lazily built tracker behind
// its interface, so callers never see a missing one.
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class ProxyFactory {

    private ProxyFactory() {
    }

    interface ProviderSupplier<T> {
        Outcome<T> get();
    }

    /**
     * The supplier is asked once, on the first call. Each call is forwarded to the tracker it gave;
     * with none (or when the supplier threw), a call returns false for boolean and null otherwise.
     */
    static <T> T create(final ProviderSupplier<T> supplier, Class<T> iface) {
        InvocationHandler handler = new InvocationHandler() {
            private boolean fetched = false;
            private T target;

            @Override
            public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return invokeOnProxy(proxy, method, args);
                }
                if (!fetched) {
                    fetched = true;
                    try {
                        Outcome<T> outcome = supplier.get();
                        target = outcome == null ? null : outcome.get();
                    } catch (Exception e) {
                        MoatException.report(e);
                    }
                }
                if (target == null) {
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
        return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, handler));
    }

    /** equals, hashCode and toString answer for the proxy itself. */
    private static Object invokeOnProxy(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("equals")) {
            return proxy == args[0];
        }
        if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        return "Proxy@" + Integer.toHexString(System.identityHashCode(proxy));
    }
}
