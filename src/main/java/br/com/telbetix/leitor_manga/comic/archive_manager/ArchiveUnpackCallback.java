/*
 * Because every method runs on the unpacking thread, an implementation that updates views has to
 * post that work to the main thread; onUnpackToByte hands over each file whole as a byte array.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager;

/**
 * Progress of ArchiveReader.unpack. The native readers call these methods from the unpacking
 * thread: onGetFileNum once with the number of files, then for every file onUnpackToByte with its
 * bytes and onProgress with its 1-based index, and at the end onSucceed, or onError with a message.
 */
public interface ArchiveUnpackCallback {
    void onError(String message);

    void onGetFileNum(int count);

    void onProgress(String name, int index);

    void onSucceed();

    void onUnpackToByte(String name, byte[] buffer);
}
