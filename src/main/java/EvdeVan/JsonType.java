/*
 * Names three kinds of JSON value: string, number and boolean.
 */
package EvdeVan;

public enum JsonType {
    STRING, NUMBER, BOOLEAN
}
