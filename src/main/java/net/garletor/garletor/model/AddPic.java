package net.garletor.garletor.model;

/**
 * One share panel button. The fixed ones set drawableIcon; a page's extra ones set icon, and
 * func_name is the page function called with param as JSON.
 */
public class AddPic {

    public int drawableIcon;

    public String title;

    public String icon;

    public String func_name;

    public Object param;

}
