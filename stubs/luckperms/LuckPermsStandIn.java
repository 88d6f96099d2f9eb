// Stand-in for the LuckPerms mod behind net.luckperms:api: what team sync calls.
package luckperms;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;

import net.luckperms.api.*;
import net.luckperms.api.model.data.*;
import net.luckperms.api.model.user.*;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.InheritanceNode;

public record LuckPermsStandIn(Object subject) implements InvocationHandler {
    public static final Map<UUID, Set<String>> GROUPS = new ConcurrentHashMap<>();

    public static void install() throws ReflectiveOperationException {
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, proxy(LuckPerms.class, null));
    }

    private static <T> T proxy(Class<T> type, Object subject) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new LuckPermsStandIn(subject)));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, method, args);
        }
        return switch (method.getName()) {
            case "getUserManager" -> proxy(UserManager.class, null);
            case "getNodeBuilderRegistry" -> proxy(NodeBuilderRegistry.class, null);
            case "forInheritance", "group" -> proxy(InheritanceNode.Builder.class, args == null ? null : args[0]);
            case "build" -> proxy(InheritanceNode.class, subject);
            case "getGroupName" -> subject;
            case "loadUser" -> CompletableFuture.completedFuture(proxy(User.class, args[0]));
            case "data" -> proxy(NodeMap.class, subject);
            // Completes at once and stores nothing, unlike LuckPerms, which saves the user to its
            // storage.
            case "saveUser" -> CompletableFuture.completedFuture(null);
            case "add" -> {
                GROUPS.computeIfAbsent((UUID) subject, user -> new ConcurrentSkipListSet<>()).add(((InheritanceNode) args[0]).getGroupName());
                System.out.println("[LuckPerms] user " + subject + " groups: " + GROUPS.get(subject));
                // Answers SUCCESS even for a group the user already has, where LuckPerms answers
                // FAIL_ALREADY_HAS.
                yield DataMutateResult.SUCCESS;
            }
            default -> method.invoke(this, args);
        };
    }
}
