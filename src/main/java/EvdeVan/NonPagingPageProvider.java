package EvdeVan;

// A page provider for an operation that reads a range page by page on its own: the next range always runs.
public class NonPagingPageProvider extends PagingPageProvider {
    public NonPagingPageProvider() {
        setPagingEnabled(true);
    }
}
