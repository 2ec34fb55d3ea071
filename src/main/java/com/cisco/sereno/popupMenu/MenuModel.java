package com.cisco.sereno.popupMenu;

import java.util.List;

/**
 * One menu entry. A left item carries its children; a child has none (null).
 */
public class MenuModel {
    public int id;
    public String value;
    public List<MenuModel> children;

    public MenuModel(int id, String value, List<MenuModel> children) {
        this.id = id;
        this.value = value;
        this.children = children;
    }
}
