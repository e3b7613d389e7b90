package br.com.telbetix.leitor_manga.filesystem;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class FilterOptions {
	public boolean showEbooks;
	public boolean showImages;
	public boolean showArchives;
	public boolean showFolders;
	public boolean showPdf;
	public boolean showHidden;

	/**
	 * By default nothing is visible except that hidden items are not filtered out.
	 */
	public FilterOptions() {
		showArchives = false;
		showEbooks = false;
		showFolders = false;
		showImages = false;
		showPdf = false;
		showHidden = true;
	}

	public static FilterOptions foldersOnly() {
		FilterOptions options = new FilterOptions();
		options.showFolders = true;
		options.showArchives = true;
		return options;
	}

	public static FilterOptions fromSettings(StorageDriver driver) {
		FilterOptions options = new FilterOptions();
		KuroReaderApp app = KuroReaderApp.getInstance();
		options.showEbooks = app.prefs.isShowArchiveFiles();
		options.showImages = true;
		options.showFolders = true;
		options.showPdf = true;
		options.showHidden = app.prefs.isHiddenFiles();
		// Archives show only when the setting allows them (default true) and the driver supports
		// reading images.
		options.showArchives = app.prefs.getBooleanPref("show_archive_images", true) &&
				driver.getCapabilities().contains(FileManagerHome.Capability.SUPPORT_IMAGE_READ);
		return options;
	}

	/**
	 * Checks run in order: hidden, then directories by showFolders alone, then a null extension is
	 * rejected. Comic files (cbz, cbr, cbt, cb7) show with showImages, plain archives (zip, rar,
	 * tar, 7z) with showEbooks; a match in the image list (showArchives) also sets isImageArchive,
	 * so the image opens as a page of its folder.
	 */
	public final boolean isVisible(FileItem file) {
		if(!showHidden && file.isHidden) {
			return false;
		}

		if(file.isDirectory) {
			return showFolders;
		}

		if(file.extension == null)
			return false;

		if(showPdf && file.extension.equalsIgnoreCase("pdf")) {
			return true;
		}

		if(showImages) {
			for(String ext: Utils.archiveExtensions) {
				if(file.extension.equalsIgnoreCase(ext)) {
					return true;
				}
			}
		}

		if(showEbooks) {
			for(String ext: Utils.compressedExtensions) {
				if(file.extension.equalsIgnoreCase(ext)) {
					return true;
				}
			}
		}

		if(showArchives) {
			for(String ext: Utils.getSupportedImageExtensions()) {
				if(file.extension.equalsIgnoreCase(ext)) {
					file.isImageArchive = true;
					return true;
				}
			}
		}

		return false;
	}
}
