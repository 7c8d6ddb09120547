package api;

/**
 * Base of the "data" part of a chat server response; subclasses add the fields of one call.
 */
public class Data {
    public Data() {}
}
