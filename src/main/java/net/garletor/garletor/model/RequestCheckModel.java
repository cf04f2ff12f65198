package net.garletor.garletor.model;

/**
 * Event asking MainActivity to reload the unread count and the message list.
 */
public class RequestCheckModel {
}
