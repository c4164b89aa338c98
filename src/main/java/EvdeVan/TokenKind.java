/*
 * An enum naming the categories of token, from identifiers and literals to parameters, brackets
 * and punctuation.
 */
package EvdeVan;

public enum TokenKind {
    Identifier, Null, Parameter, StringLiteral, Number, ESCInitiator, ESCTerminator, Open, Close, Dot, Comma, Semicolon, Operator
}
