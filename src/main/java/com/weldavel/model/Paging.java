package com.weldavel.model;

/**
 * An FAQ entry. FaqsResponseHandler fills it: pageNumber = faqId, pageSize = type (the group),
 * filter = answer, sortOrder = question, sortField = title; FaqActivity sets totalPages to the
 * entry's number within its group.
 */
public class Paging {
    private int pageNumber;
    private int pageSize;
    private String filter;
    private String sortOrder;
    private String sortField;
    private int totalPages;

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
