package com.jh.commercia.bean;

/**
 * A group of the app that the user belongs to.
 */
public class ReturnAppGroupDTO {
}
