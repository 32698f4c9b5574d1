package com.dorsario.component.pickerview.data;

public enum Type {
    ALL
}
