package net.garletor.garletor.model;

/**
 * Event posted when a login has succeeded.
 */
public class LoginSuccessModel {
}
