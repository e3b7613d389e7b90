/*
 * Holds one collection record and carries it across a Parcel: create fills the four fields, and
 * CREATOR rebuilds a copy by reading the values back in the order writeToParcel writes them.
 */
package collection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the collection table. tags is the "#tag" filter text kept in its tag_filter column.
 */
public final class ComicCollection implements Parcelable {
    /**
     * Reads the int id, then name, description and tags, field for field as writeToParcel writes
     * them. Adding or reordering a field means changing both sides, or values land in the wrong
     * fields.
     */
    public static final Parcelable.Creator<ComicCollection> CREATOR = new Parcelable.Creator<ComicCollection>() {
        @Override
        public ComicCollection createFromParcel(Parcel parcel) {
            return create(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public ComicCollection[] newArray(int size) {
            return new ComicCollection[size];
        }
    };

    public int id;
    public String name;
    public String description;
    public String tags;

    public static ComicCollection create(int id, String name, String description, String tags) {
        ComicCollection collection = new ComicCollection();
        collection.id = id;
        collection.name = name;
        collection.description = description;
        collection.tags = tags;
        return collection;
    }

    /** The dialogs pass a collection in their arguments and saved state. */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Parcel.writeString accepts null, so a collection with no description or tags comes back
        // with those fields still null.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(tags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
