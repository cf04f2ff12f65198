/*
 * Profile payload; the tests read user.user_id to tell which account signed in.
 */
package net.garletor.garletor.model;

/**
 * Stored under AppUtils.profileKey.
 */
public class ProfileModel {

    public User user;

    public static class User {
        public String user_id;
        public String name;
    }

}
