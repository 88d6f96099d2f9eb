// Stand-in for MagicUtils: reflection answering Optional.
package dev.ua.theroer.magicutils.reflect;

import java.lang.reflect.Method;
import java.util.Optional;

public interface ReflectiveAccess {
    static Optional<Method> publicMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            return Optional.of(type.getMethod(name, parameterTypes));
        } catch (NoSuchMethodException e) {
            return Optional.empty();
        }
    }

    static Optional<Object> invoke(Method method, Object target, Object... args) {
        try {
            return Optional.ofNullable(method.invoke(target, args));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return Optional.empty();
        }
    }
}
