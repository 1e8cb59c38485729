/*
 * Builds JVM type descriptors. A method becomes its parameter descriptors inside parentheses
 * followed by the return type's; a primitive becomes one letter, an array becomes [ plus its
 * element's descriptor, and any other class becomes L, its binary name with dots as slashes, then
 * ;.
 */
package jp.co.sydatra.nativeaesengine.library;

import java.lang.reflect.Method;

public class MethodUtil
{
    /**
     * For napc's seven-argument a this yields (Ljava/nio/ByteBuffer;IIILjava/nio/ByteBuffer;II)I.
     */
    public static String getSignature(Method method)
    {
        Class<?>[] args = method.getParameterTypes();
        int count = args.length;
        String signature = "(";
        for (int i = 0; i < count; i++) {
            signature += getSignature(args[i]);
        }
        signature += ")" + getSignature(method.getReturnType());

        return signature;
    }

    public static String getSignature(Class<?> type)
    {
        if (type.isPrimitive()) {
            if (type.equals(byte.class)) {
                return "B";
            } else if (type.equals(short.class)) {
                return "S";
            } else if (type.equals(int.class)) {
                return "I";
            } else if (type.equals(long.class)) {
                return "J";
            } else if (type.equals(float.class)) {
                return "F";
            } else if (type.equals(double.class)) {
                return "D";
            } else if (type.equals(char.class)) {
                return "C";
            } else if (type.equals(boolean.class)) {
                return "Z";
            } else if (type.equals(void.class)) {
                return "V";
            } else {
                throw new NoClassDefFoundError();
            }
        } else if (type.isArray()) {
            // Recursion covers any depth: byte[][] gives [[B and String[] gives
            // [Ljava/lang/String;.
            return "[" + getSignature(type.getComponentType());
        }

        return "L" + type.getName().replace('.', '/') + ";";
    }
}
