/*
 * Raises one dimension of a ViewGroup.LayoutParams to at least a fixed minimum and leaves larger
 * values unchanged. The dimension selector picks width or height.
 */
package com.dorvano.roots;

import android.view.ViewGroup;

import java.util.function.Consumer;

public final class MaxSizeSetter implements Consumer
{
    public final int minimum;
    public final int dimension;

    public MaxSizeSetter(int minimum, int dimension)
    {
        this.dimension = dimension;
        this.minimum = minimum;
    }

    // Modes 0 and 2 raise the width, any other mode the height, to at least the minimum.
    @Override
    public final void accept(final Object layoutParams)
    {
        // Example: with minimum 100 and dimension 1, a height of 40 becomes 100 and a height of
        // 250 stays 250. MATCH_PARENT and WRAP_CONTENT are negative, so a positive minimum
        // replaces them.
        switch(dimension)
        {
            case 0:
                ((ViewGroup.LayoutParams)layoutParams).width = Math.max(((ViewGroup.LayoutParams)layoutParams).width, minimum);
                return;
            case 1:
                ((ViewGroup.LayoutParams)layoutParams).height = Math.max(((ViewGroup.LayoutParams)layoutParams).height, minimum);
                return;
            case 2:
                ((ViewGroup.LayoutParams)layoutParams).width = Math.max(((ViewGroup.LayoutParams)layoutParams).width, minimum);
                return;
            case 3: default:
                ((ViewGroup.LayoutParams)layoutParams).height = Math.max(((ViewGroup.LayoutParams)layoutParams).height, minimum);
                return;
        }
    }
}
