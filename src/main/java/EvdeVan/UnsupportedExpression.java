package EvdeVan;

// A selected expression that is not a column of the table.
public interface UnsupportedExpression {
}
