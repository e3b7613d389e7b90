/*
 * Names the requests the file list's broadcast can carry, and holds two helpers that send the
 * reader's row refresh as a local broadcast, one to the file list and one to the library.
 * UPDATE_TRANSITION is the same constant as SYNC_FILE, not a fourth value, so == and switch treat
 * them alike.
 */
package app.service;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * What an ACTIONS_FILE_MANAGER broadcast asks of the file list; travels as the serializable
 * "FileManagerService" extra (FileListFragment.ServiceReceiver).
 */
public enum ServiceAction {
    /** Reload the shown folder. */
    REFRESH_ALL_FILES,
    /** Prepare the shared-element return to the file the reader ended on. */
    SYNC_FILE,
    /** Reload the thumbnail of the file at the "item" position. */
    SYNC_FILE_THUMB;

    /** The reader's name for SYNC_FILE. */
    public static final ServiceAction UPDATE_TRANSITION = SYNC_FILE;

    /**
     * Sent by the reader before it leaves the file at index for a neighbour: the file list
     * refreshes that file's row (its thumbnail and reading state).
     */
    public static void sendTransition(Context context, int index) {
        // This action string must match the one the file list's receiver registers for, or the
        // broadcast reaches no one.
        Intent intent = new Intent("br.com.telbetix.leitor_manga.ACTIONS_FILE_MANAGER");
        intent.putExtra("FileManagerService", SYNC_FILE_THUMB);
        // The index goes in as a one-element int array under "item", the form both helpers use.
        intent.putExtra("item", new int[]{index});
        // LocalBroadcastManager delivers only to receivers registered in this app process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The library twin of sendTransition (LibraryAction is an enum of the library receiver): before
     * the reader leaves the library comic at index, the library refreshes that comic's row.
     */
    public static void sendLibraryTransition(Context context, int index) {
        Intent intent = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
        // The library receiver reads its own extra key, "LibraryManagerService", and the index
        // under the same "item" key as above.
        intent.putExtra("LibraryManagerService", LibraryAction.UPDATE_RECENT_BOOK);
        intent.putExtra("item", new int[]{index});
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
