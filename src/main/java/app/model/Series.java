/*
 * Series record sorted by name and equal by id; compareTo throws NullPointerException on a null
 * name.
 */
package app.model;

public final class Series implements Comparable {
    public int id;
    public long updatedAt;
    public String name;
    public String description;
    public String path;

    @Override
    public final  int compareTo(Object obj) {
        return this.name.compareTo(( (Series) obj).name);
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof Series && this.id == ((Series) obj).id;
    }
}
