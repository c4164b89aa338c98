/*
 * Interface that adds no members of its own to LogListener.
 */
package EvdeVan;

public abstract interface ExtendedConnection extends LogListener
{
}
