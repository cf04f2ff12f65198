package net.garletor.garletor.model;

/**
 * info stays null when there is no newer version.
 */
public class UpdateModel {

    public Info info;

    public static class Info {
        public String version;
        public String content;
        public boolean isForce;
        public boolean isShow;
    }

}
