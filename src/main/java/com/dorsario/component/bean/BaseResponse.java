package com.dorsario.component.bean;

public class BaseResponse {
}
