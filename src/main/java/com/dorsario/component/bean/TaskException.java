package com.dorsario.component.bean;

public class TaskException extends Exception {
}
