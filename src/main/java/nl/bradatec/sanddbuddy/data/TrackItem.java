/*
 * Holds one track entry's label, text fields and state flags as a mutable bean. The constructor
 * passes its four arguments through the setters. The other text fields stay null until set, and
 * four flags start as false.
 */
package nl.bradatec.sanddbuddy.data;

public class TrackItem {
        private String label;
        private String summary;
        private String notes;
        private String category;
        private String location;
        private String owner;
        private String status;
        /**
         * enabled, visible and count hold whatever the constructor receives, so a null argument
         * makes isEnabled, isVisible or getCount return null, and unboxing that into a primitive
         * would throw.
         */
        private Boolean enabled;
        private Boolean visible;
        private Integer count;
        /**
         * These four flags default to false, unlike the Booleans above, so their getters return a
         * non-null value until a setter is given null.
         */
        private Boolean selected = false;
        private Boolean favorite = false;
        private Boolean starred = false;
        private Boolean archived = false;

    public TrackItem(String label, Boolean enabled, Boolean visible, Integer count) {
            /* Constructor initializes data members */
        setLabel(label);
        setEnabled(enabled);
        setVisible(visible);
        setCount(count);
    }


    public String getLabel() {
        return label;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }


    public void setCount(Integer count) {
        this.count = count;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCategory() {
        return category;
    }


    public void setVisible(Boolean visible) {
        this.visible = visible;
    }


    public void setCategory(String category) {
        this.category = category;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    /**
     * Writes the same field as setVisible, so the two setters are interchangeable and isVisible
     * reflects whichever ran last.
     */
    public void setShown(Boolean shown) {
        this.visible = shown;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Boolean isFavorite() {
           return favorite;
       }
       public void setFavorite(Boolean favorite) {
           this.favorite = favorite;
       }


    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Boolean isStarred() {
           return starred;
       }
       public void setStarred(Boolean starred) {
           this.starred = starred;
       }



    public void setLocation(String location) {
        this.location = location;
    }

    public Boolean isVisible() {
        return visible;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Boolean isSelected() {
        return selected;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getCount() {
        return count;
    }

}
