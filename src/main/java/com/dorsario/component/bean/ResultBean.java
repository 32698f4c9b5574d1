package com.dorsario.component.bean;

/**
 * One result row of a server list.
 */
public class ResultBean {
}
