/*
 * Folder selection listener for the picker dialog, with an empty body and no members.
 */
package br.com.telbetix.leitor_manga.filesystem;

public final class DefaultPickerCallbacks implements AdvancedFilePicker.FilePickerDialog.FolderSelectionListener {}
