package com.syvonia.jfkit.utilities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Small helpers for casts, null checks, weak references, lists, parcels and display units.
 */
public final class Utilities {
    private Utilities() {}

    public interface IfLetBlock<T> {
        void a_4(T object);
    }

    public interface IfLetGetBlock<T, R> {
        R a(T object);
    }

    public interface Getter<T> {
        T get();
    }

    public interface CollectionFilter<T> {
        boolean b(T object);
    }

    // Casts

    /**
     * The object cast to the class, or null when it is null or of another type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T b(Class<T> cls, Object object) {
        return cls != null && cls.isInstance(object) ? (T) object : null;
    }

    public static <T> T castOrNull(Class<T> cls, Object object) {
        return b(cls, object);
    }

    public static <T> T safeCast(Class<T> cls, Object object) {
        return b(cls, object);
    }

    public static <T> T filterByType(Object object, Class<T> cls) {
        return b(cls, object);
    }

    // Null checks

    /**
     * Runs the block with the object when it is not null, else the other block if there is one.
     */
    public static <T> void i(T object, IfLetBlock<? super T> block, Blocks.Block elseBlock) {
        if (object != null) {
            if (block != null) {
                block.a_4(object);
            }
        } else if (elseBlock != null) {
            elseBlock.b();
        }
    }

    public static <T> void ifLet(T object, IfLetBlock<? super T> block, Blocks.Block elseBlock) {
        i(object, block, elseBlock);
    }

    public static <T> void ifLet(T object, IfLetBlock<? super T> block) {
        i(object, block, null);
    }

    public static <T> void ifNotNull(T object, IfLetBlock<? super T> block, Blocks.Block elseBlock) {
        i(object, block, elseBlock);
    }

    /**
     * The block's result for the object, or null when the object is null.
     */
    public static <T, R> R j(T object, IfLetGetBlock<? super T, ? extends R> block) {
        return object == null ? null : block.a(object);
    }

    public static <T> T replaceIfNull(T object, T replacement) {
        return object != null ? object : replacement;
    }

    public static boolean areObjectsEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    // References

    /**
     * A weak reference to the object, typed as the caller needs.
     */
    @SuppressWarnings("unchecked")
    public static <T> WeakReference<T> r(Object object) {
        return new WeakReference<>((T) object);
    }

    public static <T> WeakReference<T> weakWrap(Object object) {
        return r(object);
    }

    public static <T> WeakReference<T> weakWrapObject(Object object) {
        return r(object);
    }

    public static <T> WeakReference<T> weakReference(Object object) {
        return r(object);
    }

    /**
     * The referent, or null when the reference or its referent is gone.
     */
    public static <T> T p(Reference<T> reference) {
        return reference == null ? null : reference.get();
    }

    public static <T> T unwrap(Reference<T> reference) {
        return p(reference);
    }

    public static <T> T unwrapObject(Reference<T> reference) {
        return p(reference);
    }

    /**
     * Runs the block with the referent while it is still reachable.
     */
    public static <T> void q(Reference<T> reference, Blocks.BlockWithObject<? super T> block) {
        final T object = p(reference);
        if (object != null && block != null) {
            block.a_4(object);
        }
    }

    public static <T> void runWithReferent(Reference<T> reference, Blocks.BlockWithObject<? super T> block) {
        q(reference, block);
    }

    public static <T> void ifReferenced(Reference<T> reference, Blocks.BlockWithObject<? super T> block) {
        q(reference, block);
    }

    // Collections

    public static <T> T d(T[] array) {
        return array == null || array.length == 0 ? null : array[0];
    }

    public static <T> T e(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public static <T> T getFirstListItem(List<T> list) {
        return e(list);
    }

    public static <T> T f(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static <T> T getLastListItem(List<T> list) {
        return f(list);
    }

    public static <T> T lastElement(List<T> list) {
        return f(list);
    }

    /**
     * Replaces the contents of the list with the elements of the collection.
     */
    public static <T> void o(List<T> list, Collection<? extends T> elements) {
        if (list == elements) {
            return;
        }
        final List<T> copy = elements == null ? new ArrayList<>() : new ArrayList<>(elements);
        list.clear();
        list.addAll(copy);
    }

    public static <T> void replaceElements(List<T> list, Collection<? extends T> elements) {
        o(list, elements);
    }

    public static <T> void replaceContents(List<T> list, Collection<? extends T> elements) {
        o(list, elements);
    }

    /**
     * The entries of the map that the filter keeps, in the map's order.
     */
    public static <K, V> Map<K, V> c(Map<K, V> map, CollectionFilter<? super Map.Entry<K, V>> filter) {
        final Map<K, V> result = new LinkedHashMap<>();
        for (final Map.Entry<K, V> entry : map.entrySet()) {
            if (filter.b(entry)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * A map of every key to the same value.
     */
    public static <K, V> HashMap<K, V> k(Collection<K> keys, V value) {
        final HashMap<K, V> map = new HashMap<>();
        for (final K key : keys) {
            map.put(key, value);
        }
        return map;
    }

    public static <K, V> HashMap<K, V> newMapWithDefaultValues(Collection<K> keys, V value) {
        return k(keys, value);
    }

    public static <E extends Enum<E>> EnumSet<E> newEnumSet(E[] values, Class<E> cls) {
        final EnumSet<E> set = EnumSet.noneOf(cls);
        if (values != null) {
            for (final E value : values) {
                set.add(value);
            }
        }
        return set;
    }

    /**
     * The first value the filter keeps, or null.
     */
    public static <T> T seekEnumValue(T[] values, CollectionFilter<? super T> filter) {
        for (final T value : values) {
            if (filter.b(value)) {
                return value;
            }
        }
        return null;
    }

    // Parcels

    /**
     * A copy of the object made by writing it to a parcel and reading it back with the creator.
     */
    public static <T> T a(Parcelable object, Parcelable.Creator<T> creator) {
        final Parcel parcel = Parcel.obtain();
        try {
            object.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public static boolean l(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static String m(Parcel parcel) {
        return parcel.readString();
    }

    /**
     * Reads a parcelable written by u, which may be null.
     */
    public static <T> T n(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }

    public static void s(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static void t(Parcel parcel, String value) {
        parcel.writeString(value);
    }

    public static void u(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    // Display units: points are density-independent pixels.

    public static float g(Context context, float points) {
        return points * context.getResources().getDisplayMetrics().density;
    }

    public static float getPixelsFromPoints(Context context, float points) {
        return g(context, points);
    }

    public static float convertDpToPixels(Context context, float points) {
        return g(context, points);
    }

    public static float scaleForDisplay(Context context, float points) {
        return g(context, points);
    }

    public static float h(Context context, float pixels) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }

    public static float getPointsFromPixels(Context context, float pixels) {
        return h(context, pixels);
    }
}
