package model

/**
 * The result of a lookup that may find nothing: value is null when nothing was found (RxJava
 * streams can't carry null).
 */
class MessageLookupResult<T>(val value: T?)
