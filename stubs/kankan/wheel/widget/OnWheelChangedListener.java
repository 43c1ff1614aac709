// Stands in for android-wheel's OnWheelChangedListener (kankan.wheel, not on any registry).
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
