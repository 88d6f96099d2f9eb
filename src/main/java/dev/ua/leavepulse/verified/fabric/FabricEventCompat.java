/*
 * Registers one use-item listener with Fabric that asks a PlayerInteractionGuard for a class_1269
 * and returns it in whatever form the running UseItemCallback interface declares. A JDK dynamic
 * proxy implements the interface, and adaptUseItemResult reads the invoked method's return type to
 * decide between returning the class_1269 as is or wrapping it in a net.minecraft.class_1271
 * holder. For the holder form, resolveHeldItem finds the player's item stack by reflection and
 * invokeHolderFactory builds the holder through a static one-argument factory method on that type.
 */
package dev.ua.leavepulse.verified.fabric;

import dev.ua.theroer.magicutils.reflect.ReflectiveAccess;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1657;

final class FabricEventCompat {
    private FabricEventCompat() {
    }

    /**
     * A null guard registers nothing, so use-item events then pass unfiltered.
     */
    static void registerUseItem(PlayerInteractionGuard guard) {
        if (guard == null) {
            return;
        }
        // A proxy lets the callback adapt to either return type of UseItemCallback.
        UseItemCallback callback = (UseItemCallback) Proxy.newProxyInstance(
                UseItemCallback.class.getClassLoader(),
                new Class<?>[]{UseItemCallback.class},
                (proxy, method, args) -> {
                    // Object methods are dispatched to this handler too; answering them here keeps
                    // toString, hashCode and equals away from the guard, and equals compares by
                    // identity only.
                    if (method.getDeclaringClass() == Object.class) {
                        return switch (method.getName()) {
                            case "toString" -> FabricEventCompat.class.getSimpleName() + "$UseItemCallback";
                            case "hashCode" -> System.identityHashCode(proxy);
                            case "equals" -> proxy == args[0];
                            default -> null;
                        };
                    }
                    // The player is taken from the first argument only when it is a class_1657; in
                    // every other case the guard receives null.
                    class_1657 player = args != null && args.length > 0 && args[0] instanceof class_1657 value ? value : null;
                    class_1269 result = guard.apply(player);
                    return adaptUseItemResult(method, player, args, result);
                });
        UseItemCallback.EVENT.register(callback);
    }

    private static Object adaptUseItemResult(Method method, class_1657 player, Object[] args, class_1269 result) {
        Class<?> returnType = method.getReturnType();
        if (returnType == class_1269.class) {
            return result;
        }
        // Matched by class name, so this code keeps no compiled reference to class_1271;
        // field_5814 selects the method_22431 factory and any other result selects method_22430.
        if ("net.minecraft.class_1271".equals(returnType.getName())) {
            return invokeHolderFactory(returnType, result == class_1269.field_5814 ? "method_22431" : "method_22430", resolveHeldItem(player, args));
        }
        // Any return type other than the two handled above gets the raw class_1269 back.
        return result;
    }

    private static Object resolveHeldItem(class_1657 player, Object[] args) {
        if (player == null) {
            return null;
        }
        // The hand comes from the third argument, and method_5998 is looked up with the hand's
        // runtime class as its parameter type; if the lookup, the call or its result comes back
        // empty, the no-argument method_6047 is tried instead.
        Object hand = args != null && args.length > 2 ? args[2] : null;
        if (hand != null) {
            Object stack = ReflectiveAccess.publicMethod(player.getClass(), "method_5998", hand.getClass())
                    .flatMap(method -> ReflectiveAccess.invoke(method, player, hand))
                    .orElse(null);
            if (stack != null) {
                return stack;
            }
        }
        return ReflectiveAccess.publicMethod(player.getClass(), "method_6047")
                .flatMap(method -> ReflectiveAccess.invoke(method, player))
                .orElse(null);
    }

    private static Object invokeHolderFactory(Class<?> returnType, String methodName, Object stack) {
        // The first public method with this name and one parameter decides the outcome: if
        // invoking it throws, null is returned without trying other matches, and null is also
        // returned when nothing matches.
        for (Method method : returnType.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != 1) {
                continue;
            }
            try {
                return method.invoke(null, stack);
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    interface PlayerInteractionGuard {
        class_1269 apply(class_1657 player);
    }
}
