package net.garletor.garletor.model;

/**
 * Envelope of every API reply: ec is the result code (200 success), em its message, data the
 * payload.
 */
public class BaseModel<T> {

    public int ec;

    public String em;

    public T data;

}
