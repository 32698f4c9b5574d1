package com.dorsario.component.view;

public interface ViewHost {
}
