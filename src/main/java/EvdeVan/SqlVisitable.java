/*
 * Lets an object hand itself to a SqlVisitor; accept may throw any Exception.
 */
package EvdeVan;

public interface SqlVisitable {
    void accept(SqlVisitor visitor) throws Exception;
}
