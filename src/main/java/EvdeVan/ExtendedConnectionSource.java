/*
 * Extends ConnectionSource without adding any members, giving implementers a distinct type.
 */
package EvdeVan;

public interface ExtendedConnectionSource extends ConnectionSource {
}
