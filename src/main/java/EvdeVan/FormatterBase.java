package EvdeVan;

public abstract class FormatterBase implements AggregateFunction {
}
