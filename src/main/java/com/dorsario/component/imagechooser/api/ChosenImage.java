package com.dorsario.component.imagechooser.api;

public class ChosenImage {
}
