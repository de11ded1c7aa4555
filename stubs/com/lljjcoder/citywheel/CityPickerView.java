// Stand-in for CityPickerView (com.lljjcoder.citywheel.CityPickerView), which is not served here:
// the app only declares a field of this type and never uses it, so the class is empty.
package com.lljjcoder.citywheel;

public class CityPickerView {
}
