/*
 * Plain value classes for 2D and 3D geometry. A Rect is built from a Point origin and a Size, and
 * its centre, intersection and inset helpers work on the edges derived from those two. Point, Size
 * and Rect compare and hash by their coordinates, so equal values can serve as the same map key.
 * Point3D and EdgeInsets only hold and return their values. The zero constants at the end are
 * single shared instances exposed under several names.
 */
package com.syvonia.jfkit.data;

import java.util.Locale;

/**
 * Immutable points, sizes, rectangles and edge insets in floating point coordinates, with y
 * growing downwards as on screen.
 */
public final class Geometry {
    private Geometry() {}

    public static final class Point {
        private final float x;
        private final float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return this.x;
        }

        public float getY() {
            return this.y;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Point)) {
                return false;
            }
            final Point point = (Point) other;
            // Float.compare counts NaN as equal to NaN and 0.0f as different from -0.0f, which
            // matches Float.hashCode, so equal points always hash alike.
            return Float.compare(this.x, point.x) == 0 && Float.compare(this.y, point.y) == 0;
        }

        @Override
        public int hashCode() {
            return 31 * Float.hashCode(this.x) + Float.hashCode(this.y);
        }

        @Override
        public String toString() {
            // %s prints each coordinate through Float.toString, so a point at 1.5, 2 prints as
            // {1.5, 2.0}.
            return String.format(Locale.US, "{%s, %s}", this.x, this.y);
        }
    }

    /**
     * Unlike Point, it keeps Object's equals and hashCode, so two instances are equal only when
     * they are the same object.
     */
    public static final class Point3D {
        private final float x;
        private final float y;
        private final float z;

        public Point3D(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public float a() {
            return this.x;
        }

        public float b() {
            return this.y;
        }

        public float c() {
            return this.z;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "{%s, %s, %s}", this.x, this.y, this.z);
        }
    }

    public static final class Size {
        private final float width;
        private final float height;

        public Size(float width, float height) {
            this.width = width;
            this.height = height;
        }

        public float getWidth() {
            return this.width;
        }

        public float getHeight() {
            return this.height;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Size)) {
                return false;
            }
            final Size size = (Size) other;
            // Uses the same Float.compare rule as Point.
            return Float.compare(this.width, size.width) == 0 && Float.compare(this.height, size.height) == 0;
        }

        @Override
        public int hashCode() {
            return 31 * Float.hashCode(this.width) + Float.hashCode(this.height);
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "{%s, %s}", this.width, this.height);
        }
    }

    /**
     * The origin and size are stored as given, and the size may be negative. The private edge
     * helpers below turn either sign into proper left, right, top and bottom edges.
     */
    public static final class Rect {
        private final Point origin;
        private final Size size;

        public Rect(Point origin, Size size) {
            this.origin = origin;
            this.size = size;
        }

        /**
         * The centre.
         */
        public Point b() {
            // Adding half the size also works for a negative width or height. For example, origin
            // x 10 with width -4 gives centre x 8.
            return new Point(this.origin.getX() + this.size.getWidth() / 2.0f, this.origin.getY() + this.size.getHeight() / 2.0f);
        }

        /**
         * The intersection of the two rectangles, or null when they do not overlap. Rectangles
         * that only touch share an empty intersection.
         */
        public static Rect c(Rect first, Rect second) {
            final float left = Math.max(first.left(), second.left());
            final float top = Math.max(first.top(), second.top());
            final float right = Math.min(first.right(), second.right());
            final float bottom = Math.min(first.bottom(), second.bottom());
            // For {0, 0, 10, 10} and {5, 5, 10, 10}, left and top are 5 and right and bottom are
            // 10, so the result is {5, 5, 5, 5}. For a second rectangle starting at x 10, right
            // equals left, which still passes this check and gives width 0. The result always has
            // a non-negative size.
            if (right < left || bottom < top) {
                return null;
            }
            return new Rect(new Point(left, top), new Size(right - left, bottom - top));
        }

        /**
         * The rectangle inset by the offsets on each side (negative offsets grow it), about the same centre.
         */
        public static Rect f(Rect rect, float dx, float dy) {
            // For {0, 0, 10, 20} with dx 2 and dy 3, the result is origin {2, 3} and size {6, 14}.
            // An offset larger than half the size gives a negative width or height.
            return new Rect(new Point(rect.origin.getX() + dx, rect.origin.getY() + dy),
                    new Size(rect.size.getWidth() - 2 * dx, rect.size.getHeight() - 2 * dy));
        }

        /**
         * The origin: the top left corner.
         */
        public Point getOrigin() {
            return this.origin;
        }

        public Size getSize() {
            return this.size;
        }

        private float left() {
            // This is the smaller of the two x edges. With origin x 10 and width -4, left is 6 and
            // right is 10.
            return Math.min(this.origin.getX(), this.origin.getX() + this.size.getWidth());
        }

        private float right() {
            return Math.max(this.origin.getX(), this.origin.getX() + this.size.getWidth());
        }

        private float top() {
            return Math.min(this.origin.getY(), this.origin.getY() + this.size.getHeight());
        }

        private float bottom() {
            return Math.max(this.origin.getY(), this.origin.getY() + this.size.getHeight());
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Rect)) {
                return false;
            }
            final Rect rect = (Rect) other;
            // Equality follows the Point and Size rules, field by field.
            return this.origin.equals(rect.origin) && this.size.equals(rect.size);
        }

        @Override
        public int hashCode() {
            return 31 * this.origin.hashCode() + this.size.hashCode();
        }

        @Override
        public String toString() {
            return "{" + this.origin + ", " + this.size + "}";
        }
    }

    public static final class EdgeInsets {
        private final float top;
        private final float left;
        private final float bottom;
        private final float right;

        /**
         * Gives the same inset on all four sides.
         */
        public EdgeInsets(float inset) {
            this(inset, inset, inset, inset);
        }

        /**
         * The parameters run top, left, bottom, right, which is not the order of the getters
         * below.
         */
        public EdgeInsets(float top, float left, float bottom, float right) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }

        public float getBottom() {
            return this.bottom;
        }

        public float getLeft() {
            return this.left;
        }

        public float getRight() {
            return this.right;
        }

        public float getTop() {
            return this.top;
        }
    }

    /**
     * These are shared instances, and the aliases below point at the same objects. As a result,
     * RECT_ZERO.getOrigin() is the very object POINT_ZERO.
     */
    public static final Point b = new Point(0.0f, 0.0f);
    public static final Size c = new Size(0.0f, 0.0f);
    public static final Rect d = new Rect(b, c);

    public static final Point POINT_ZERO = b;
    public static final Size SIZE_ZERO = c;
    public static final Rect RECT_ZERO = d;
    public static final Rect ZERO_RECT = d;
}
