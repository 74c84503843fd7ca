/*
 * Reads paging counters from a response's meta.pagination object and exposes them read-only. parse
 * fills the five counters with optInt, so an absent or unreadable key gives 0, while a missing
 * response, meta or pagination object gives every counter 1 instead.
 */
package com.midenix.driver_app.models;

import org.json.JSONObject;

public class Pagination {

    private int total;
    private int count;
    private int perPage;
    private int currentPage;
    private int totalPages;

    /**
     * Walks response, then meta, then pagination; stopping at any missing level returns the
     * all-ones default. Keys here are snake_case, unlike the hyphenated keys read by OrderEntry.
     */
    public static Pagination parse(JSONObject response) {
        if (response != null) {
            JSONObject meta = response.optJSONObject("meta");
            if (meta != null) {
                JSONObject pagination = meta.optJSONObject("pagination");
                if (pagination !=  null) {
                    // optInt gives 0 for an absent key, so a present pagination object lacking
                    // total_pages reports 0 pages, not the 1 of the fallback.
                    int total = pagination.optInt("total");
                    int count = pagination.optInt("count");
                    int perPage = pagination.optInt("per_page");
                    int currentPage = pagination.optInt("current_page");
                    int totalPages = pagination.optInt("total_pages");

                    return new Pagination(total, count, perPage, currentPage , totalPages );
                }
            }
        }

        // All ones describes a single page holding one item, with currentPage equal to totalPages,
        // i.e. page 1 of 1.
        return new Pagination(1, 1, 1, 1, 1);
    }

    public Pagination(int total, int count, int perPage, int currentPage, int totalPages) {
        this.total = total;
        this.count = count;
        this.perPage = perPage;
        this.currentPage = currentPage;
        this.totalPages = totalPages;
    }

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }

    public int getPerPage() {
        return perPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    @Override
    public String toString() {
        // Multi-line text with one tab-indented line per counter.
        return  "Pagination " +
                "\n\ttotal = " + total +
                "\n\tcount = " + count +
                "\n\tperPage = " + perPage +
                "\n\tcurrentPage = " + currentPage +
                "\n\ttotalPages = " + totalPages;
    }
}
