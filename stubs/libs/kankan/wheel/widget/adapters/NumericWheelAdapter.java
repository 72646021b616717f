/*
 * Small replacement for the kankan wheel picker, written for this project from the app's calls;
 * not the original library. Shows the whole numbers minValue..maxValue, so item i is minValue + i.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter implements WheelViewAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public CharSequence getItemText(int index) {
        // No range check or format; kankan gives null out of range.
        return Integer.toString(minValue + index);
    }
}
