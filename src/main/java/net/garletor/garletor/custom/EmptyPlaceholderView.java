/*
 * An empty class with no fields or methods.
 */
package net.garletor.garletor.custom;

public class EmptyPlaceholderView {
}
