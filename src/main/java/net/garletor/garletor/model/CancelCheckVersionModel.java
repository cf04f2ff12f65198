package net.garletor.garletor.model;

/**
 * The version the user chose not to be reminded of again.
 */
public class CancelCheckVersionModel {

    public String version;

}
