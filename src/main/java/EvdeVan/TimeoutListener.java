/*
 * Declares a single callback, onTimeout, that receives a long time value.
 */
package EvdeVan;

interface TimeoutListener {
  void onTimeout(long time);
}
