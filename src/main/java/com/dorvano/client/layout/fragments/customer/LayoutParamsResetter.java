/*
 * Zeroes one field of a view's layout params, chosen by kind. Kind 0 clears the bottom margin and
 * needs MarginLayoutParams; kind 1 and any unlisted kind clear the height; kinds 2 and 3 clear the
 * width.
 */
package com.dorvano.client.layout.fragments.customer;

import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;

import java.util.function.Consumer;

public final class LayoutParamsResetter
        implements Consumer
{
    public final int kind;


    public LayoutParamsResetter(
            int kind)
    {
        this.kind = kind;
    }


    @Override
    public final void accept(Object obj)
    {
        switch(kind)
        {
            case 3:
            {
                LayoutParams layoutParams = (LayoutParams) obj;
                layoutParams.width = 0;
                break;
            }

            // Although it sits between the cases, default still matches only kinds that have no
            // case of their own; kind 7, for example, zeroes the height.
            default:
            {
                LayoutParams layoutParams = (LayoutParams) obj;
                layoutParams.height = 0;
                break;
            }

            case 0:
            {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) obj;
                marginLayoutParams.bottomMargin = 0;
                break;
            }

            case 1:
            {
                LayoutParams layoutParams = (LayoutParams) obj;
                layoutParams.height = 0;
                break;
            }

            case 2:
            {
                LayoutParams layoutParams = (LayoutParams) obj;
                layoutParams.width = 0;
                break;
            }
        }
    }
}
