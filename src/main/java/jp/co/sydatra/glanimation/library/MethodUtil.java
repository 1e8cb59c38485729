/*
 * Builds JNI type descriptors from reflection objects, and Library uses these strings as the
 * signatures of native methods. A method descriptor puts the parameter codes in parentheses and
 * then appends the return code; the per-class overload produces each code and recurses for arrays.
 */
package jp.co.sydatra.glanimation.library;

import java.lang.reflect.Method;

class MethodUtil {
    /**
     * For a method taking (int, float[]) and returning boolean, this returns "(I[F)Z".
     */
    static String getSignature(Method method) {
        StringBuilder builder = new StringBuilder();

        builder.append("(");
        for (Class<?> param : method.getParameterTypes()) {
            builder.append(getSignature(param));
        }
        builder.append(")");
        builder.append(getSignature(method.getReturnType()));

        return builder.toString();
    }

    static String getSignature(Class<?> clazz) {
        if (clazz.isPrimitive()) {
            if (clazz.equals(Byte.TYPE)) {
                return "B";
            }else if (clazz.equals(Short.TYPE)) {
                return "S";
            }else if (clazz.equals(Integer.TYPE)) {
                return "I";
            }else if (clazz.equals(Long.TYPE)) {
                return "J";
            }else if (clazz.equals(Float.TYPE)) {
                return "F";
            }else if (clazz.equals(Double.TYPE)) {
                return "D";
            }else if (clazz.equals(Character.TYPE)) {
                return "C";
            }else if (clazz.equals(Boolean.TYPE)) {
                return "Z";
            }else if (clazz.equals(Void.TYPE)) {
                return "V";
            }else {
                throw new NoClassDefFoundError();
            }
        }else if (clazz.isArray()) {
            // Each array dimension adds one '[' through recursion, so float[][] gives "[[F".
            return "[" + getSignature(clazz.getComponentType());
        }else {
            // Reference types use the binary name with slashes. android.graphics.Bitmap becomes
            // "Landroid/graphics/Bitmap;", and nested classes keep the '$' that getName reports.
            return "L" + clazz.getName().replace('.', '/') + ";";
        }
    }
}
