/*
 * Turns any observer object into a GenericLifecycleObserver. Full and generic observers are
 * wrapped or returned directly; for other classes, b classifies the class once and caches the
 * result in map a: 1 means the reflective observer, 2 means generated adapters. For type 2, the
 * adapter constructors sit in map b. They are either the class's own generated adapter, found by
 * the name a(String) builds, or the combined adapters of its superclass and interfaces. Both
 * static maps are filled lazily and never cleared.
 */
package android.arch.lifecycle;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class e {

    /**
     * Caches the result of c per class (1 or 2), so each class is classified only once by b.
     */
    private static Map<Class, Integer> a = new HashMap<>();
    /**
     * Holds adapter constructors only for classes classified as 2, so a lookup made after b
     * returned 2 always finds a list.
     */
    private static Map<Class, List<Constructor<? extends GeneratedAdapter>>> b = new HashMap<>();

    /**
     * FullLifecycleObserver is tested first, so an object implementing both interfaces gets the
     * full adapter. One constructor yields a SingleGeneratedAdapterObserver; two (for example
     * superclass plus interface) yield a composite whose adapters all wrap the same object.
     */
    @NonNull
    static GenericLifecycleObserver a(Object object) {
        if (object instanceof FullLifecycleObserver) {
            return new FullLifecycleObserverAdapter((FullLifecycleObserver) object);
        }
        if (object instanceof GenericLifecycleObserver) {
            return (GenericLifecycleObserver) object;
        }
        final Class<?> klass = object.getClass();
        int type = b(klass);
        if (type == 2) {
            List<Constructor<? extends GeneratedAdapter>> constructors = b.get(klass);
            if (constructors.size() == 1) {
                GeneratedAdapter generatedAdapter = a(constructors.get(0), object);
                return new SingleGeneratedAdapterObserver(generatedAdapter);
            }
            GeneratedAdapter[] adapters = new GeneratedAdapter[constructors.size()];
            for (int i = 0; i < constructors.size(); i++) {
                adapters[i] = a(constructors.get(i), object);
            }
            return new CompositeGeneratedAdaptersObserver(adapters);
        }
        return new ReflectiveGenericLifecycleObserver(object);
    }

    /**
     * The checked reflection exceptions become RuntimeException, so a failing adapter constructor
     * aborts a(Object) instead of falling back to reflection.
     */
    private static GeneratedAdapter a(Constructor<? extends GeneratedAdapter> constructor,
                                      Object object) {
        try {
            return constructor.newInstance(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Nullable
    private static Constructor<? extends GeneratedAdapter> a(Class<?> klass) {
        try {
            Package aPackage = klass.getPackage();
            String name = klass.getCanonicalName();
            // With no package, or the default one, the whole canonical name is used and no dot
            // prefix is added.
            final String fullPackage = aPackage != null ? aPackage.getName() : "";
            String adapterName = a(fullPackage.isEmpty() ? name : name.substring(fullPackage.length() + 1));

            final String adapterClass = fullPackage.isEmpty() ? adapterName
                                                              : fullPackage + "." + adapterName;
            final Class<?> aClass = Class.forName(adapterClass);
            Constructor<? extends GeneratedAdapter> constructor = (Constructor<? extends GeneratedAdapter>) aClass
                    .getDeclaredConstructor(klass);
            // Makes non-public adapter constructors callable later by a(Constructor, Object).
            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
            return constructor;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    private static int b(Class<?> klass) {
        if (a.containsKey(klass)) {
            return a.get(klass);
        }
        int type = c(klass);
        a.put(klass, type);
        return type;

    }

    // 1: use the reflective observer, 2: use generated adapters
    private static int c(Class<?> klass) {
        // Anonymous and local classes have no canonical name, so no adapter name can be built and
        // reflection is used.
        if (klass.getCanonicalName() == null) {
            return 1;
        }
        // The class's own adapter wins alone and is not merged with supertype adapters.
        Constructor<? extends GeneratedAdapter> constructor = a(klass);
        if (constructor != null) {
            b.put(klass, Collections.singletonList(constructor));
            return 2;
        }

        // When ClassesInfoCache reports true, reflection is used and supertypes are never looked at.
        if (ClassesInfoCache.sInstance.hasLifecycleMethods(klass)) {
            return 1;
        }
        // A superclass needing reflection forces the whole class to 1; otherwise its constructors
        // are copied, so adding interface entries leaves the superclass's cached list unchanged.
        Class<?> superclass = klass.getSuperclass();
        List<Constructor<? extends GeneratedAdapter>> constructors = null;
        if (d(superclass)) {
            if (b(superclass) == 1) {
                return 1;
            }
            constructors = new ArrayList<>(b.get(superclass));
        }

        for (Class<?> intrface : klass.getInterfaces()) {
            if (!d(intrface)) {
                continue;
            }
            if (b(intrface) == 1) {
                return 1;
            }
            if (constructors == null) {
                constructors = new ArrayList<>();
            }
            constructors.addAll(b.get(intrface));
        }
        if (constructors != null) {
            b.put(klass, constructors);
            return 2;
        }
        // Reached when no supertype is an observer, so reflection is used.
        return 1;
    }

    /**
     * Null-safe, since getSuperclass returns null for Object and for interfaces.
     */
    private static boolean d(Class<?> klass) {
        return klass != null && LifecycleObserver.class.isAssignableFrom(klass);
    }

    /**
     * Example: "Outer.Inner" becomes "Outer_Inner_LifecycleAdapter".
     */
    public static String a(String className) {
        return className.replace(".", "_") + "_LifecycleAdapter";
    }
}
