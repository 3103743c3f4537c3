/*
 * Wraps Class.forName and public method lookup and invocation. Every call catches Throwable, so a
 * missing class, a missing method, wrong arguments or an exception inside the called method all
 * give null or false. Method-call failures are logged at debug level. A null result can also be a
 * real null return or a void method, so callers cannot tell these apart from a failure.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSLog;

import java.lang.reflect.Method;

/** Reaches optional libraries by name. Every call answers null (or false) instead of throwing. */
public final class MRGSReflection {
    private MRGSReflection() {
    }

    public static boolean isClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Delegates to isClassExist; both spellings behave the same.
     */
    public static boolean isClassExists(String className) {
        return isClassExist(className);
    }

    public static Object invokeStaticMethodWithResult(String className, String methodName) {
        return invokeStaticMethodWithResult(className, methodName, new Class<?>[0]);
    }

    /**
     * getMethod finds only public methods. The types must match the declared parameters exactly
     * (int.class, not Integer.class). The receiver is null because the method is static.
     */
    public static Object invokeStaticMethodWithResult(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (Throwable e) {
            MRGSLog.d("MRGSReflection " + className + "." + methodName + ": " + e);
            return null;
        }
    }

    public static Object invokeDynamicMethod(Object target, String methodName) {
        return invokeDynamicMethod(target, methodName, new Class<?>[0]);
    }

    public static Object invokeDynamicMethod(Object target, String methodName, Class<?>[] types, Object... args) {
        if (target == null) return null;
        try {
            Method method = target.getClass().getMethod(methodName, types);
            // setAccessible lets a public method declared on a non-public class be invoked.
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            MRGSLog.d("MRGSReflection " + target.getClass().getName() + "." + methodName + ": " + e);
            return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object getEnumValue(String enumClassName, String name) {
        try {
            // The name must match a constant exactly; an unknown name or class gives null.
            return Enum.valueOf((Class<Enum>) Class.forName(enumClassName), name);
        } catch (Throwable e) {
            return null;
        }
    }
}
