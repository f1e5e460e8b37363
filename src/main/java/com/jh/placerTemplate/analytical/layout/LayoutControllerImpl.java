/*
 * Holds the parsed list of top-level containers as a process-wide singleton. The first
 * getInstance(layout) call fixes the list, and later calls return the existing controller
 * unchanged.
 */
package com.jh.placerTemplate.analytical.layout;

import com.jh.placerTemplate.analytical.layout.model.Container;

import java.util.ArrayList;

/**
 * Description：模板布局控制类，保存根据xml配置解析出的布局
 * 
 */
public class LayoutControllerImpl implements ILayoutController {

    private ArrayList<Container> layout;

    private static LayoutControllerImpl controller = null;

    private LayoutControllerImpl(ArrayList<Container> layout) {
        this.layout = layout;
    }

    public static LayoutControllerImpl getInstance(ArrayList<Container> layout) {
        if (controller == null) {
            controller = new LayoutControllerImpl(layout);
        }
        return controller;
    }

    /**
     * Returns null until a layout has been registered through getInstance(layout).
     */
    public static LayoutControllerImpl getInstance() {
        if (controller == null) {
            return null;
        }
        return controller;
    }

    @Override
    public ArrayList<Container> getLayout() {
        return layout;
    }
}
