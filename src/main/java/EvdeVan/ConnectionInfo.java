package EvdeVan;

public class ConnectionInfo {
}
