package com.dorsario.component.imagechooser.api;

public interface ImageChooserListener {
}
