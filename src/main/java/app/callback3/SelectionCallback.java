/*
 * Contract for receivers that are handed a selected integer value and can be told to reset.
 */
package app.callback3;

public interface SelectionCallback {

    void onValueSelected(int selectedValue);
    void reset();
}
