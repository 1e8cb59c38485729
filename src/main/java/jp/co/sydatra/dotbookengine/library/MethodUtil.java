/*
 * Builds JVM type descriptor strings from reflection objects. A method's descriptor is its
 * parameter descriptors in declared order inside parentheses, followed by the return type's
 * descriptor; each piece comes from the Class overload.
 */
package jp.co.sydatra.dotbookengine.library;

import java.lang.reflect.Method;

class MethodUtil {

    /**
     * For a method taking (int, String[]) and returning void, this yields
     * "(I[Ljava/lang/String;)V".
     */
    static String getSignature(Method method) {
        final Class[] parameterTypes = method.getParameterTypes();
        String signature = "(";
        int len = parameterTypes.length;
        for (int i = 0; i < len; ++i) {
            Class<?> parameterType = parameterTypes[i];
            signature += getSignature(parameterType);
        }
        return signature + ")" + getSignature(method.getReturnType());
    }

    /**
     * Arrays recurse on their component type, so int[][] gives "[[I". Other classes become "L"
     * plus getName with dots swapped for slashes, followed by ";".
     */
    static String getSignature(Class<?> clazz) {
        if (clazz.isPrimitive()) {
            if (clazz.equals(byte.class)) return "B";
            if (clazz.equals(short.class)) return "S";
            if (clazz.equals(int.class)) return "I";
            if (clazz.equals(long.class)) return "J";
            if (clazz.equals(float.class)) return "F";
            if (clazz.equals(double.class)) return "D";
            if (clazz.equals(char.class)) return "C";
            if (clazz.equals(boolean.class)) return "Z";
            if (clazz.equals(void.class)) return "V";
            throw new NoClassDefFoundError();
        }
        else if (clazz.isArray()) return "[" + getSignature(clazz.getComponentType());
        else return "L" + clazz.getName().replace('.', '/') + ";";
    }
}
