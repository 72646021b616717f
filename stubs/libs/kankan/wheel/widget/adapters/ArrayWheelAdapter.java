/*
 * Small replacement for the kankan wheel picker, written for this project from the app's calls;
 * not the original library. Shows the items of an array, one a row, by their toString().
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index throws here; kankan gives null.
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
