package net.garletor.garletor.model;

/**
 * Placeholder event every activity subscribes to.
 */
public class EmptyModel {
}
