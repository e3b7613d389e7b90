package br.com.telbetix.leitor_manga.cloud.google_drive;

import app.model.ComicBook;

import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * Name format: bookKey_savedPage_maxPage_lastRead_favorite_0. parse reads the fields in this same
 * order.
 */
public final class BackupNameBuilder {

    public static final class ParsedBackupName {
        public int itemIndex;
        public int itemCount;
        public long updatedAt;
        public boolean active;

        // Metodo que faz o parsing
        public static ParsedBackupName parse(String backupDir) {
            ParsedBackupName bfn = new ParsedBackupName();

            String[] parts = backupDir.split("_");

            String item = parts[0];

            // item index
            bfn.itemIndex = Integer.parseInt(parts[1]);

            // item count
            bfn.itemCount = Integer.parseInt(parts[2]);

            // updated at
            bfn.updatedAt = Long.parseLong(parts[3]);

            // active
            bfn.active = parts[4].equals("1");

            // o campo de histórico é lido mas descartado
            if (parts.length != 5 && !parts[5].equals("0")) {
                parts[5].split(";");
            }

            return bfn;
        }
    }

    public final String bookKey;
    public ComicBook book;

    /**
     * The key depends only on filename and fileSize, so the same file of the same size maps to the
     * same key on every device.
     */
    public BackupNameBuilder(ComicBook book){
        this.book = book;
        // Gera o hash do nome do arquivo local aplicado ao drive
        bookKey = Utils.MD5(book.filename + book.fileSize);
    }

    // retorna o nome do arquivo de backup formatado para aparecer no DriveService
    // formato: HashComicBook_indice_indiceMax_updatedAt_active_0
    public final String buildFileName(){
        return bookKey + "_" +
                book.savedPage + "_" +
                book.maxPage + "_" +
                book.lastRead + "_" +
                (book.favorite ? "1" : "0") + "_" +
                "0";
    }
}
