/*
 * Checks Geometry.Rect arithmetic on rectangles built from an origin and a size.
 */
package com.syvonia.jfkit.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GeometryTest {

    private static Geometry.Rect rect(float x, float y, float width, float height) {
        return new Geometry.Rect(new Geometry.Point(x, y), new Geometry.Size(width, height));
    }

    @Test
    public void intersectionIsTheOverlapOrNull() {
        assertEquals(rect(5, 5, 5, 5), Geometry.Rect.c(rect(0, 0, 10, 10), rect(5, 5, 10, 10)));
        assertEquals(rect(2, 3, 4, 5), Geometry.Rect.c(rect(0, 0, 10, 10), rect(2, 3, 4, 5)));
        // Rectangles that only touch still intersect. The overlap at x=10 has zero width rather
        // than being null.
        assertEquals(rect(10, 0, 0, 10), Geometry.Rect.c(rect(0, 0, 10, 10), rect(10, 0, 5, 10)));
        assertNull(Geometry.Rect.c(rect(0, 0, 10, 10), rect(11, 0, 5, 5)));
        // The rect at y -6 with height 5 ends at y -1, above the first rect, so there is no
        // overlap.
        assertNull(Geometry.Rect.c(rect(0, 0, 10, 10), rect(0, -6, 5, 5)));
    }

    @Test
    public void insetKeepsTheCentre() {
        // A zero-size rect at (4,6) inset by -4 and -6 grows 4 on each side across and 6 on each
        // side down, giving 0,0,8,12.
        final Geometry.Rect grown = Geometry.Rect.f(new Geometry.Rect(new Geometry.Point(4, 6), Geometry.SIZE_ZERO), -4, -6);
        assertEquals(rect(0, 0, 8, 12), grown);

        final Geometry.Rect frame = rect(10, 20, 30, 40);
        // The centre is (10+30/2, 20+40/2) = (25, 40).
        assertEquals(new Geometry.Point(25, 40), frame.b());
        // An inset of 10 across moves x from 10 to 20 and cuts the width from 30 to 10. An inset
        // of 0 down leaves y and height alone.
        assertEquals(rect(20, 20, 10, 40), Geometry.Rect.f(frame, 10, 0));
    }
}
