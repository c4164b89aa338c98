/*
 * Declares no methods, so implementing it adds only a type.
 */
package EvdeVan;

public interface MarkerInterface {

}
