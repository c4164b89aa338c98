/*
 * Exposes a setter for a segment definition's type.
 */
package EvdeVan;

interface MutableSegmentDefinition {
    void setSegmentType(String segmentType);
}
