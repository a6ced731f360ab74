package testutil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The SDK keeps its singletons per process, and each Robolectric test is a new process. */
public final class Statics {
    private Statics() {
    }

    /**
     * The field must be static: with null as the target, an instance field throws. A static final
     * field throws IllegalAccessException even after setAccessible.
     */
    public static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Sets a field of an object, as its own package would. */
    public static void setField(Object target, String name, Object value) throws Exception {
        // Only fields declared by the object's own class are found; one from a superclass gives
        // NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Reads a static field. */
    public static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Empties a static collection that the SDK only ever adds to. */
    public static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        ((java.util.Collection<?>) field.get(null)).clear();
    }

    /** Runs the call on another thread, as the SDK's background work does. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        // get() blocks until the call ends; what the call throws arrives wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }
}
