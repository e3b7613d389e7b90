package table;

import app.xml.BackgroundTask;

import java.nio.ByteBuffer;

/**
 * Accessors for a table stored in a ByteBuffer, where each table points to a vtable of short field
 * offsets.
 */
public class Table {

    /**
     * The ByteBuffer holding the table's data.
     */
    public ByteBuffer bb;

    /**
     * The vtable for the current table.
     */
    public int vtable;
    /**
     * The vtable's length in bytes.
     */
    public int vtableLength;
    /**
     * The {@link #bb} position where the current table is stored.
     */
    public int pos;


    public Table() {
        if (BackgroundTask.instance == null) {
            BackgroundTask.instance = new BackgroundTask();
        }
    }


    /**
     * Offsets at or past the vtable length mean the field is absent, so 0 is returned instead of
     * reading past the vtable.
     */
    public final int getSlot(int vtableOffset) {
        return vtableOffset < vtableLength ? bb.getShort(vtable + vtableOffset) : 0;
    }

    /**
     * Initialize a {@code Table} with the given parameters.
     *
     * @param i  An {@code int} specifying the position in
     *           {@code bb} where the {@code Table} is stored.
     * @param bb An {@code ByteBuffer} to get the data from.
     */
    public final void init(int i, ByteBuffer bb) {
        this.bb = bb;
        if (bb != null) {
            pos = i;
            // The int at the table start is a signed distance back to the vtable. For example, pos
            // 100 holding 12 puts the vtable at 88.
            vtable = i - bb.getInt(i);
            vtableLength = bb.getShort(vtable);
        } else {
            pos = 0;
            vtable = 0;
            vtableLength = 0;
        }
    }
}
