package EvdeVan;

import java.util.LinkedList;

// Queues the tokens an operation hands on; the script runs again with rows@next set to each.
public class PagingPageProvider implements PageProvider {
    private final LinkedList<String> pages = new LinkedList<String>();
    private boolean pagingEnabled;

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public void setNextPage(String token) {
        if (pagingEnabled && !StringUtil.isNullOrEmpty(token))
            pages.add(token);
    }

    public String nextPage() {
        return pages.poll();
    }
}
