/*
 * Abstract base for aggregate functions; it adds no members of its own.
 */
package EvdeVan;

public abstract class NumericFunctionBase implements AggregateFunction {
}
