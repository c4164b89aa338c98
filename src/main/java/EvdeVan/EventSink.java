/*
 * Package-private interface that declares no members.
 */
package EvdeVan;

interface EventSink {
}
