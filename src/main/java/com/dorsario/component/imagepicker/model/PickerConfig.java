/*
 * Holds picker options: single or multiple selection and the grid column count.
 */
package com.dorsario.component.imagepicker.model;

public class PickerConfig {

    public boolean singleSelect = false;
    public int columnCount = 1;

}
