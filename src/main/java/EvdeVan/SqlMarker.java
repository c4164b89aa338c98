/*
 * Declares no methods. Types implement it only to carry this marker type.
 */
package EvdeVan;

public interface SqlMarker
{
}
