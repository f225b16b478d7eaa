package com.taldedor.player.data_access.structure;

/**
 * One choice of a search filter (FilterData): a SearchOrder with an id. Its title is what spinners show.
 */
public class FilterOption extends SearchOrder {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
