/*
 * Wraps a class, and optionally an instance, so its fields can be read and its methods called by
 * name through reflection, private ones included. The constructors either take an existing object
 * or load a class and, when needInstance is true, build an instance through a matching declared
 * constructor. invokeMethod and getField search the target class, and its superclasses on request,
 * make the member accessible, and cache it so repeated calls skip the lookup. A member that is not
 * found yields null.
 */
package org.altavo.java.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Java反射调用私有方法（属性）<br>
 * RefObject.java <br>
 */
public class RefObject {

    private Class<?> targetClass;

    /**
     * Null when built from a class with needInstance false; then only static members work, since
     * Method.invoke and Field.get with a null target throw NullPointerException for instance
     * members.
     */
    private Object instance;

    /**
     * Keyed by name plus parameter types, e.g. "setAge[int]", so overloads get separate entries.
     */
    private Map<String, Method> methodCache;

    /**
     * Keyed by field name alone.
     */
    private Map<String, Field> fieldCache;

    public RefObject(Object instance) {
        this.targetClass = instance.getClass();
        this.instance = instance;

        methodCache = new HashMap<String, Method>();
        fieldCache = new HashMap<String, Field>();
    }

    public RefObject(String className, boolean needInstance, Object... args) throws Exception {
        // Constructor parameter types are derived from the argument values through toClassArray;
        // pass argsTypes explicitly when that mapping does not fit.
        this(Class.forName(className), needInstance, needInstance ? toClassArray(args) : null, args);
    }

    public RefObject(String className, boolean needInstance, Class<?>[] argsTypes, Object... args)
            throws Exception {
        this(Class.forName(className), needInstance, argsTypes, args);
    }

    public RefObject(Class<?> clazz, boolean needInstance, Object... args) throws Exception {
        this(clazz, needInstance, needInstance ? toClassArray(args) : null, args);
    }

    public RefObject(Class<?> clazz, boolean needInstance, Class<?>[] argsTypes, Object... args)
            throws Exception {
        this.targetClass = clazz;

        // Without an instance the constructor is never looked up, and argsTypes and args go
        // unused.
        if (needInstance) {
            Constructor<?> ctor = targetClass.getDeclaredConstructor(argsTypes);
            if (!ctor.isAccessible()) {
                ctor.setAccessible(true);
            }
            instance = ctor.newInstance(args);
        }

        methodCache = new HashMap<String, Method>();
        fieldCache = new HashMap<String, Field>();
    }

    /**
     * 调用方法
     * 
     * @param methodName 方法名称
     * @param includeSuper 是否包括父类的方法
     * @param args 方法参数
     * @return 方法运行后的返回值
     * @throws Exception 反射异常
     */
    @SuppressWarnings("unchecked")
    public <T> T invokeMethod(String methodName, boolean includeSuper, Object... args)
            throws Exception {
        return (T) invokeMethod(methodName, includeSuper, toClassArray(args), args);
    }

    /**
     * 调用方法
     * 
     * @param methodName 方法名称
     * @param includeSuper 是否包括父类的方法
     * @param argsTypes 方法参数类型数组
     * @param args 方法参数
     * @return 方法运行后的返回值
     * @throws Exception 反射异常
     */
    @SuppressWarnings("unchecked")
    public <T> T invokeMethod(String methodName, boolean includeSuper, Class<?>[] argsTypes,
            Object... args) throws Exception {
        String methodKey;
        if (argsTypes != null) {
            // With null types the key is the bare name, and getDeclaredMethod treats null types as
            // a no-argument method.
            methodKey = methodName + Arrays.toString(argsTypes);
        } else {
            methodKey = methodName;
        }
        Method method = methodCache.get(methodKey);
        if (method == null) {
            Class<?> clazz = targetClass;
            while (clazz != null) {
                try {
                    // The lookup exception is swallowed so the loop can move on to the superclass.
                    method = clazz.getDeclaredMethod(methodName, argsTypes);
                } catch (Exception e) {
                }
                if (method != null) {
                    methodCache.put(methodKey, method);
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    break;
                } else {
                    // Without includeSuper only the target class itself is searched.
                    if (!includeSuper) {
                        break;
                    }
                }
                clazz = clazz.getSuperclass();
            }
        }

        if (method != null) {
            // Returns null both for a method that was not found and for a void method.
            return (T) method.invoke(instance, args);
        } else {
            return null;
        }
    }

    /**
     * 获取对象的属性值
     * 
     * @param fieldName 属性名称
     * @param includeSuper 是否包括父类的属性
     * @return 对象的属性值
     * @throws Exception 反射异常
     */
    @SuppressWarnings("unchecked")
    public <T> T getField(String fieldName, boolean includeSuper) throws Exception {
        // Cached under the name only, so once a field is found, later calls reuse it whatever
        // includeSuper says.
        Field field = fieldCache.get(fieldName);
        if (field == null) {
            Class<?> clazz = targetClass;
            while (clazz != null) {
                try {
                    field = clazz.getDeclaredField(fieldName);
                } catch (Exception e) {
                }
                if (field != null) {
                    fieldCache.put(fieldName, field);
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                    break;
                } else {
                    if (!includeSuper) {
                        break;
                    }
                }
                clazz = clazz.getSuperclass();
            }
        }

        if (field != null) {
            return (T) field.get(instance);
        } else {
            return null;
        }
    }

    /**
     * Turns argument values into parameter types for lookup. Each boxed primitive maps to its
     * primitive type, so (5, "x") looks for (int, String); any other value uses its exact runtime
     * class, so a parameter declared with a wider type such as Object is not matched. No arguments
     * give null.
     */
    private static Class<?>[] toClassArray(Object... args) {
        final Class<?>[] result;

        if (args == null || args.length <= 0) {
            result = null;
        } else {
            result = new Class<?>[args.length];

            for (int i = 0; i < result.length; i++) {
                if (args[i] instanceof Boolean) {
                    result[i] = Boolean.TYPE;
                } else if (args[i] instanceof Integer) {
                    result[i] = Integer.TYPE;
                } else if (args[i] instanceof Long) {
                    result[i] = Long.TYPE;
                } else if (args[i] instanceof Float) {
                    result[i] = Float.TYPE;
                } else if (args[i] instanceof Double) {
                    result[i] = Double.TYPE;
                } else if (args[i] instanceof Short) {
                    result[i] = Short.TYPE;
                } else if (args[i] instanceof Character) {
                    result[i] = Character.TYPE;
                } else if (args[i] instanceof Byte) {
                    result[i] = Byte.TYPE;
                } else {
                    result[i] = args[i].getClass();
                }
            }
        }

        return result;
    }

}
