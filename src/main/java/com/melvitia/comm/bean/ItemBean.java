/*
 * Plain mutable holder for one display item, with text, two int icon values, a gray flag and two
 * strings, each read and written through its own getter and setter with no checks.
 */
package com.melvitia.comm.bean;

public class ItemBean {

    private String itemText;
    private int itemIcon;
    /**
     * Second icon value, kept next to itemIcon; choosing which one to show is left to the caller,
     * for example by checking isGray.
     */
    private int itemIconGray;
    private boolean isGray;// 是否置灰
    private String mark;// 角标
    /**
     * Kept as a String rather than an int, so the caller decides what text is shown.
     */
    private String hintCount; //提示数字
    public String getItemText() {
        return itemText;
    }
    public void setItemText(String itemText) {
        this.itemText = itemText;
    }
    public int getItemIcon() {
        return itemIcon;
    }
    public void setItemIcon(int itemIcon) {
        this.itemIcon = itemIcon;
    }
    public int getItemIconGray() {
        return itemIconGray;
    }
    public void setItemIconGray(int itemIconGray) {
        this.itemIconGray = itemIconGray;
    }
    public boolean isGray() {
        return isGray;
    }
    /**
     * Named setGray, with isGray as the getter, so by the JavaBean convention for booleans the
     * property is called gray, not isGray.
     */
    public void setGray(boolean isGray) {
        this.isGray = isGray;
    }
    public String getMark() {
        return mark;
    }
    public void setMark(String mark) {
        this.mark = mark;
    }
    public String getHintCount() {
        return hintCount;
    }
    public void setHintCount(String hintCount) {
        this.hintCount = hintCount;
    }

}
