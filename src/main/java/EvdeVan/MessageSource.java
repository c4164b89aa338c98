package EvdeVan;

interface MessageSource {
}
