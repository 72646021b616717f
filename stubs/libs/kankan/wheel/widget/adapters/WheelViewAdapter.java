/*
 * Small replacement for the kankan wheel picker, written for this project from the app's calls;
 * not the original library. The items a WheelView shows, as text.
 */
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * Kankan's WheelViewAdapter builds item views; getItemText belongs to its text adapters.
     */
    CharSequence getItemText(int index);
}
