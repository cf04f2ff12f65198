package net.garletor.garletor.model;

import java.util.List;

/**
 * What a page passes to the imagePreview bridge call: the urls and the one to show first.
 */
public class ImgsModel {

    public List<String> urls;

    public String current;

}
