package net.garletor.garletor.model;

import java.util.List;

/**
 * What a page passes to the share and jumpToWebview bridge calls.
 */
public class HtmlModel {

    public String title;

    public String description;

    public String url;

    public String pic;

    public List<AddPic> extra_btns;

}
