package EvdeVan;

/**
 * Lists the three actions a merge can take: update, insert and delete.
 */
public enum MergeAction {
   MERGE_UPDATE,
   MERGE_INSERT,
   MERGE_DELETE;
}
