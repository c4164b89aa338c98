/*
 * An interface with no methods, used as the return type of Task.run.
 */
package EvdeVan;

public interface TaskResult {
}
