package com.jh.placerTemplate.analytical.layout.model;

/**
 * A page of the placer layout.
 */
public class Page extends Widget {
}
