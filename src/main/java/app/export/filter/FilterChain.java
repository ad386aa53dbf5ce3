/*
 * Runs its filters in insertion order, handing each one the entry the previous one returned, so a
 * filter that releases its input passes ownership down the chain; with no filters the input comes
 * back unchanged.
 */
package app.export.filter;

import java.util.ArrayList;
import java.util.List;

import app.cache.CacheEntry;

public class FilterChain implements FrameFilter {
    private List<FrameFilter> filters;

    public FilterChain() {
        filters = new ArrayList<>();
    }

    @Override
    public CacheEntry apply(CacheEntry src) {
        if (filters != null && filters.size() != 0) {
            for (FrameFilter filter : filters) {
                src = filter.apply(src);
            }
        }
        return src;
    }

    public void addFilter(FrameFilter filter) {
        filters.add(filter);
    }

    public void clearFilters() {
        filters.clear();
    }
}
