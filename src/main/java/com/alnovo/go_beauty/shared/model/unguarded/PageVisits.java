/*
 * One page of visit results with its paging data: page number, page size, total item count and
 * sort order. isLastPage uses the count of returned items to decide whether more pages can follow.
 * The class parcels itself field by field so a page can be passed between Android components, and
 * each Visit is rebuilt through Visit.CREATOR.
 */
package com.alnovo.go_beauty.shared.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PageVisits implements Parcelable {
    public static final String TYPE_PAST = "PAST";
    public static final String TYPE_FUTURE = "FUTURE";
    public static final String TYPE_CLOSED = "CLOSED";
    public static final String TYPE_OPEN = "OPEN";
    public static final int PAGE_SIZE = 1000;

    public static final String SORT_ASC = "ASC";
    public static final String SORT_DESC = "DESC";
    private ArrayList<Visit> items;
    private int pageNumber;
    private int pageSize;
    private int totalItems;
    private String sortOrder;

    /**
     * A page is last when no item list came back or when it holds fewer items than pageSize. With
     * pageSize 1000, a page of 1000 items is not last but a page of 999 is. A final page that is
     * exactly full is therefore only detected on the next, shorter request.
     */
    public boolean isLastPage() {
        return this.items == null || this.items.size() < pageSize;
    }

    public ArrayList<Visit> getItems() {
        return items;
    }

    public void setItems(ArrayList<Visit> items) {
        this.items = items;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor: the item list, then the three ints,
        // then the sort order.
        dest.writeTypedList(this.items);
        dest.writeInt(this.pageNumber);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.totalItems);
        dest.writeString(this.sortOrder);
    }

    public PageVisits() {
    }

    protected PageVisits(Parcel in) {
        // A null list written by writeTypedList comes back as null, and isLastPage treats that as
        // the last page.
        this.items = in.createTypedArrayList(Visit.CREATOR);
        this.pageNumber = in.readInt();
        this.pageSize = in.readInt();
        this.totalItems = in.readInt();
        this.sortOrder = in.readString();
    }

    public static final Parcelable.Creator<PageVisits> CREATOR = new Parcelable.Creator<PageVisits>() {
        @Override
        public PageVisits createFromParcel(Parcel source) {
            return new PageVisits(source);
        }

        @Override
        public PageVisits[] newArray(int size) {
            return new PageVisits[size];
        }
    };
}
