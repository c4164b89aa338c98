/*
 * An empty interface that declares no methods for its implementers.
 */
package EvdeVan;

public interface TreeNode {
}
