/*
 * Something that reports its operator as a string.
 */
package EvdeVan;

public interface OperatorExpression {
    public String getOperator();
}
