package com.dorsario.component.bean;

public class ResultBean {
}
