/*
 * A marker type that adds no members to QueryElement and only tags the types that implement it.
 */
package EvdeVan;

public interface DataSourceMarker extends QueryElement {

}
