/*
 * Grid widget settings, with colums, row, divider and dividerColor filled from the layout XML.
 */
package com.jh.placerTemplate.analytical.layout.model;

/**
 * Description：grid 矩阵
 * 
 */
public class Grid extends Widget {

    public int xColums = 4;
    public int colums = 0; // col
    public int row = 0;  //row
    public boolean divider;
    public String dividerColor = "";
    public boolean isPager; // 是否是分页
}
