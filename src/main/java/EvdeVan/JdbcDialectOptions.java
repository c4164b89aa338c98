/*
 * Options type of JdbcDialectBase; it adds nothing to DialectOptions.
 */
package EvdeVan;

public class JdbcDialectOptions extends DialectOptions {
}
