/*
 * A plain holder for a tab's name, its order and whether it can be removed, with getters and
 * setters that store values as given and check nothing.
 */
package com.dalvotix.king.karaoke.silat.model;

public class TabModel {
    private String name;
    private int order;
    /**
     * Defaults to true when the no-argument constructor is used; the three-argument constructor
     * overwrites it.
     */
    private boolean canRemove=true;

    public TabModel() {
    }

    public TabModel(String name, int order, boolean canRemove) {
        this.name = name;
        this.order = order;
        this.canRemove = canRemove;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public boolean isCanRemove() {
        return canRemove;
    }

    public void setCanRemove(boolean canRemove) {
        this.canRemove = canRemove;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
