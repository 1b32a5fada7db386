// Stand-in for the unserved PickerView (wheelview) library: the text an option shows in a picker.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
