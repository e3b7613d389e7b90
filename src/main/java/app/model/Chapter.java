/*
 * Chapter record that sorts by name but counts as equal by id alone.
 */
package app.model;

public final class Chapter implements Comparable {
    public int id;
    public String name;
    public String number = "0";
    public int order;

    public Chapter() {
    }

    public Chapter(int id, String name, String number, int order) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.order = order;
    }

    /**
     * Ordering uses name only, not order or number; a null name on either side throws
     * NullPointerException.
     */
    @Override
    public final int compareTo(Object obj) {
        return this.name.compareTo(((Chapter) obj).name);
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof Chapter && this.id == ((Chapter) obj).id;
    }
}
