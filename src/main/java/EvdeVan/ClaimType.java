/*
 * Two-value enumeration, STRING or NUMBER, used to type a claim.
 */
package EvdeVan;

public enum ClaimType {
    STRING, NUMBER
}
