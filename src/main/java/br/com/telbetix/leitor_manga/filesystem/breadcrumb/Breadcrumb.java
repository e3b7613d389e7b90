/*
 * Value type for a breadcrumb trail (type, ordered items, selected index and path), with equals
 * and hashCode over all four so BreadcrumbLayoutView.setData can skip equal data.
 */
package br.com.telbetix.leitor_manga.filesystem.breadcrumb;

import java.util.ArrayList;
import java.util.Objects;

public final class Breadcrumb {
    public int type;
    public ArrayList<Item> items;
    public int selected;
    public String path;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        return obj != null && Breadcrumb.class == obj.getClass() && this.type == ((Breadcrumb) obj).type && this.selected == ((Breadcrumb) obj).selected && Objects.equals(this.items, ((Breadcrumb) obj).items) && Objects.equals(this.path, ((Breadcrumb) obj).path);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(type, items, path, selected);
    }

    /**
     * Item has no equals, so two trails compare equal only when they hold the same Item objects.
     */
    public static final class Item {
        public String title;
        public String path;
        /**
         * -1 means no icon.
         */
        public int iconRes = -1;
    }
}
