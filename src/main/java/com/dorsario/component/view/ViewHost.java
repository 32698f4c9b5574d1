package com.dorsario.component.view;

/**
 * Something that shows views on a screen and receives their clicks, passed to click listeners
 * in place of the fragment that owns it.
 */
public interface ViewHost {
}
