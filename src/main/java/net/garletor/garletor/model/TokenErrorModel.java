package net.garletor.garletor.model;

/**
 * Event posted when a reply says the token has expired (ec 40101).
 */
public class TokenErrorModel {
}
