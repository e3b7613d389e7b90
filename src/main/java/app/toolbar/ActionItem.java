/*
 * Base type for one reader toolbar action. Subclasses implement onAction and getSpec, and override
 * the empty hooks for long clicks, reader events, page-change refreshes and resume. context and
 * live are fixed at construction. button, fragment and spec are public fields that are filled in
 * afterwards, so a subclass constructor cannot rely on them yet. getDefinition keeps the result of
 * getSpec in the spec field, and every later call reads that field.
 */
package app.toolbar;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.events.ReaderEvent;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

/**
 * One reader toolbar action. ActionDefinition creates it with (Context, Boolean live) from its
 * registered class, gives it a CircleButton and, in the reader, the ReaderFragment it acts on.
 * In the toolbar setup screen live is false and fragment stays null.
 */
public abstract class ActionItem {
    public final Context context;
    public final boolean live;
    /** The reader the action works on; null in the setup screen. */
    public Fragment fragment;
    public CircleButton button;
    public ActionDefinition.ActionSpecEntry spec;

    public ActionItem(Context context, Boolean live) {
        this.context = context;
        // A null Boolean counts as false instead of throwing on unboxing, so only an explicit TRUE
        // makes the item live.
        this.live = live != null && live;
    }

    public ActionItem() {
        this(null, false);
    }

    public Context getContext() {
        return context;
    }

    public CircleButton getButton() {
        return button;
    }

    /** The spec, built once from getSpec(). */
    public final ActionDefinition.ActionSpecEntry getDefinition() {
        // getSpec runs at most once while spec stays non-null. If spec is assigned directly
        // beforehand, getSpec is never called.
        if (spec == null) {
            spec = getSpec();
        }
        return spec;
    }

    /** A click on the action's button. */
    public abstract void onAction(View view);

    /** A long click on the action's button; true when it was handled. */
    public boolean onLongClick() {
        return false;
    }

    /** A reader event (comic ready, reading mode changed). */
    public void onEvent(ReaderEvent event) {
    }

    public abstract ActionDefinition.ActionSpecEntry getSpec();

    /** Whether refresh() runs on every page change; refresh() does nothing unless overridden. */
    public boolean needsRefresh() {
        return true;
    }

    public void refresh() {
    }

    /** The reader came back to the foreground. */
    public void onResume() {
    }
}
