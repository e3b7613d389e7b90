/*
 * Turns an exception raised while opening a comic file into something the reader can show.
 * getErrorStringRes picks a string resource from the exception's message, and formatMessage builds
 * a label for the archive-specific error types nested below. Each nested type takes a raw numeric
 * code and searches its lookup's list for the entry whose value matches. It keeps that entry, and
 * its message is the lookup's name for it.
 */
package app.archive;

import android.util.Log;

import app.codes.ErrorCodeLookup;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import java.io.IOException;

public final class ArchiveError {
  /**
   * The wrapped exception; getErrorStringRes calls getMessage on it directly, so it must not be
   * null.
   */
  public Exception error;

  public ArchiveError(Exception error) {
    this.error = error;
  }

  /**
   * Compares the exact message text against known keys and returns the first matching resource id;
   * a null message skips the switch. Only unmatched messages reach the broadcast log. After that
   * an IllegalArgumentException still maps to the file-not-found text, while anything else yields
   * -1, which callers must treat as no resource.
   */
  public final int getErrorStringRes() {
    if (error.getMessage() != null) {
      switch (error.getMessage()) {
        case "error in opening zip file":
          return R.string.error_zip;
        case "ERROR_7Z":
          return R.string.error_7z;
        case "ERROR_TAR":
          return R.string.error_tar;
        case "ERROR_RAR":
          return R.string.error_rar;
        case "FILE_NOT_READABLE":
          return R.string.error_file_not_readable_launch_app;
        case "FILE_NOT_COMPATIBLE":
          return R.string.error_file_not_compatible;
        case "PROTECTED_FILE_NOT_SUPPORTED":
          return R.string.error_protected_file;
        case "FILE_NOT_FOUND":
          return R.string.error_file_not_found;
        case "LIBRARY_ERROR":
          return R.string.error_app_libs;
        default:
          Log.d("kuro_reader_unknown_err", "Error message: " + error.getMessage());
          break;
      }
    }

    KuroReaderApp.getInstance()
        .broadcastLog("Exception loading file -> message: " + error.getMessage());

    if (error instanceof IllegalArgumentException) return R.string.error_file_not_found;
    else return -1;
  }

  /**
   * Chooses the prefix and the code label by the runtime type of the wrapped error; the 7z label
   * comes from ErrorCodeLookup, the others from ArchiveErrorCodes, and any other exception type
   * gives null.
   */
  public final String formatMessage() {
    if (error instanceof ZipError) return String.format("Zip Error: %s", ArchiveErrorCodes.zipErrorLabel(((ZipError) error).code));
    else if (error instanceof RarError) return String.format("Rar Error: %s", ArchiveErrorCodes.rarErrorLabel(((RarError) error).code));
    else if (error instanceof TarError) return String.format("Tar Error: %s", ArchiveErrorCodes.tarErrorLabel(((TarError) error).code));
    else if (error instanceof SevenZipError) return String.format("7z Error: %s", ErrorCodeLookup.szErrorMessage(((SevenZipError) error).code));
    else return null;
  }

  public static final class SevenZipError extends IOException {
    public final int code;

    /**
     * Walks ErrorCodeLookup.allCodes() and keeps the first entry whose validateCode value equals
     * the raw code, so the stored code is a list entry rather than the raw number; a code with no
     * match falls back to 1.
     */
    public SevenZipError(int code) {
      int[] all = ErrorCodeLookup.allCodes();
      int len = all.length;
      for (int i = 0; i < len; i++) {
        int e = all[i];
        if (ErrorCodeLookup.validateCode(e) == code) {
          this.code = e;
          return;
        }
      }
      this.code = 1;
    }

    @Override
    public final String getMessage() {
      return ErrorCodeLookup.szErrorName(code);
    }
  }

  public static final class TarError extends IOException {
    public final int code;

    /**
     * Same search against the tar table, with 1 as the fallback for an unmatched code.
     */
    public TarError(int code) {
      int[] all = ArchiveErrorCodes.tarCodes();
      int len = all.length;
      for (int i = 0; i < len; i++) {
        int e = all[i];
        if (ArchiveErrorCodes.tarCodeValue(e) == code) {
          this.code = e;
          return;
        }
      }
      this.code = 1;
    }

    @Override
    public final String getMessage() {
      return ArchiveErrorCodes.tarErrorName(code);
    }
  }

  public static final class RarError extends IOException {
    public final int code;

    /**
     * Same search against the rar table, but an unmatched code falls back to 12 instead of 1.
     */
    public RarError(int code) {
      int[] all = ArchiveErrorCodes.rarCodes();
      int len = all.length;
      for (int i = 0; i < len; i++) {
        int e = all[i];
        if (ArchiveErrorCodes.rarCodeValue(e) == code) {
          this.code = e;
          return;
        }
      }
      this.code = 12;
    }

    @Override
    public final String getMessage() {
      return ArchiveErrorCodes.rarErrorName(code);
    }
  }

  public static final class ZipError extends IOException {
    public final int code;

    /**
     * Same search against the zip table, with 1 as the fallback for an unmatched code.
     */
    public ZipError(int code) {
      int[] all = ArchiveErrorCodes.zipCodes();
      int len = all.length;
      for (int i = 0; i < len; i++) {
        int e = all[i];
        if (ArchiveErrorCodes.zipCodeValue(e) == code) {
          this.code = e;
          return;
        }
      }
      this.code = 1;
    }

    @Override
    public final String getMessage() {
      return ArchiveErrorCodes.zipErrorName(code);
    }
  }
}
