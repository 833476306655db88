package com.syvonia.jfkit.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * String helpers: emptiness, joining, names, descriptions and reading time.
 */
public final class Strings {
    private Strings() {}

    /**
     * Adds the fields of a description.
     */
    public interface DescriptionBlock {
        void a(Description description);
    }

    /**
     * The fields of a description, in the order they are added.
     */
    public static final class Description {
        private final List<String> fields = new ArrayList<>();

        public Description p(String name, Object value) {
            this.fields.add(name + " = " + (value instanceof String ? "'" + value + "'" : String.valueOf(value)));
            return this;
        }
    }

    private static final long MINIMUM_READING_MILLIS = 1000L;

    /**
     * How long reading the text takes in the mode, at least one second.
     */
    public static long a(String text, ReadingMode mode) {
        int words = 0;
        if (text != null) {
            for (final String word : text.trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    words++;
                }
            }
        }
        return Math.max(MINIMUM_READING_MILLIS, words * mode.millisPerWord);
    }

    /**
     * The distinct characters of the text.
     */
    public static Set<Character> b(String text) {
        final Set<Character> characters = new LinkedHashSet<>();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                characters.add(text.charAt(i));
            }
        }
        return characters;
    }

    /**
     * A description such as "tag{name = 'value', count = 2}".
     */
    public static String c(String tag, DescriptionBlock block) {
        final Description description = new Description();
        if (block != null) {
            block.a(description);
        }
        return tag + "{" + String.join(", ", description.fields) + "}";
    }

    /**
     * The elements joined with the separator.
     */
    public static String d(String separator, Collection<?> elements) {
        final StringBuilder builder = new StringBuilder();
        for (final Object element : elements) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(element);
        }
        return builder.toString();
    }

    /**
     * The non-empty parts joined with a space: null when every part is null, empty when the parts
     * given are all empty.
     */
    public static String e(String... parts) {
        boolean any = false;
        final List<String> names = new ArrayList<>();
        for (final String part : parts) {
            if (part != null) {
                any = true;
                if (!part.trim().isEmpty()) {
                    names.add(part.trim());
                }
            }
        }
        return any ? String.join(" ", names) : null;
    }

    public static String join(String... parts) {
        return e(parts);
    }

    public static boolean isEmptyString(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNullOrEmptyString(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * The path or file name without its extension.
     */
    public static String newStringByDeletingPathExtension(String path) {
        if (path == null) {
            return null;
        }
        final int dot = path.lastIndexOf('.');
        final int slash = path.lastIndexOf('/');
        return dot > slash + 1 ? path.substring(0, dot) : path;
    }
}
