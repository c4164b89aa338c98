package EvdeVan;

// The handler of one JDBC type code, kept per row in a SlotGrid.
interface TypeHandler {
}
