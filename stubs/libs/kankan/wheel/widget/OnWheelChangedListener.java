/*
 * Small replacement for the kankan wheel picker, written for this project from the app's calls;
 * not the original library. Told each time a WheelView's current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    /** Called with the wheel and its current item before and after the change. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
