/*
 * Supplies an elapsed-time count through one method; units are left to implementations.
 */
package EvdeVan;

interface TimeSource {
  long getElapsed();
}
