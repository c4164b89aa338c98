package EvdeVan;

public interface FirstPageProvider {
    public void setNextPage(String token);
}
