/*
 * One watched library folder, identified by type, connection id and path, with visibility, sort,
 * meta, total and hint values alongside. Entries are built from a file-system item or from
 * short-keyed JSON and written back with toJson for the folder manager's stored list. Equality
 * uses only the identifying three, so entries that differ only in visibility or the extra values
 * count as equal.
 */
package app.folders;

import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.telbetix.leitor_manga.filesystem.FileItem;

public final class FolderEntry {
    public int type = 0;
    public int connectionId = 0;
    public boolean visible = true;
    public int archiveSort = -1;
    public String meta = null;
    public int total = -1;
    public int hint = -1;
    public String path;
    public String uri;

    public FolderEntry() {}

    public static FolderEntry fromFileItem(FileItem item) {
        FolderEntry entry = new FolderEntry();
        entry.type = item.type;
        entry.connectionId = item.connectionId;
        entry.path = item.path;
        Uri itemUri = item.uri;
        entry.uri = (itemUri != null) ? itemUri.toString() : null;
        return entry;
    }

    public static FolderEntry fromJson(JSONObject json) {
        FolderEntry entry = new FolderEntry();
        // Missing keys fall back to the same defaults the fields start with: 0 for type and
        // connection id, true for visible, -1 for sort, total and hint.
        entry.type = json.optInt("s");
        entry.connectionId = json.optInt("l");
        entry.visible = json.optBoolean("v", true);
        entry.archiveSort = json.optInt("as", -1);
        entry.meta = json.optString("m");
        entry.total = json.optInt("t", -1);
        entry.hint = json.optInt("h", -1);
        entry.path = json.optString("p");
        entry.uri = json.optString("u");
        return entry;
    }

    /**
     * True when both lists have the same size and each entry of L1 has an equal entry in COLL with
     * the same visible flag; indexOf returns only the first match, and order is ignored.
     */
    public static boolean sameEntries(ArrayList<FolderEntry> L1, ArrayList<FolderEntry> COLL) {
        int length = L1.size();
        ArrayList<FolderEntry> L2 = COLL;
        if (length != L2.size())
            return false;
        for (FolderEntry entry : L1) {
            int index = L2.indexOf(entry);
            if (index == -1)
                return false;
            if (entry.visible != L2.get(index).visible)
                return false;
        }
        return true;
    }

    /**
     * A JSONException from put is printed and the object, filled up to that key, is still
     * returned.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("s", type);
            obj.put("l", connectionId);
            obj.put("v", visible);
            obj.put("as", archiveSort);
            obj.put("m", meta);
            obj.put("t", total);
            obj.put("h", hint);
            obj.put("p", path);
            obj.put("u", uri);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof FolderEntry) {
            FolderEntry entry = (FolderEntry) obj;
            boolean type = entry.type == this.type;
            boolean proto = entry.connectionId == this.connectionId;
            boolean path = entry.path.equals(this.path);
            result = type && proto && path;
        }
        return result;
    }
}
