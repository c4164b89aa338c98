/*
 * An abstract AggregateFunction base that adds no members of its own.
 */
package EvdeVan;

public abstract class ValueFunction implements AggregateFunction {
}
