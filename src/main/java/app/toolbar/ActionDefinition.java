/*
 * Keeps two layers of state: the registration lists types and placements, which nothing here
 * clears, and the lists for one reader, which are built from them. initialize rebuilds those lists
 * by creating each action through reflection and placing it by the saved layout, then by its
 * registration default. The attach methods then give every action in a bar a button, and reset
 * lets the instances go. The call order is register, initialize, attach; attaching before
 * initialize adds nothing, because the lists are empty.
 */
package app.toolbar;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.ui.listeners.ActionClickListener;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

/**
 * The registry of reader toolbar actions. KuroReaderApp registers every action class with its
 * placement (1 = overflow list, 2 = middle bar, 3 = top bar); the reader creates the buttons from
 * it and empties it again with reset() when it closes.
 */
public final class ActionDefinition {
    /** The registered action classes, in registration order. */
    public final ArrayList<Class<?>> types = new ArrayList<>();
    /** The placement of each registered class, at the same index as in types. */
    public final ArrayList<Integer> placements = new ArrayList<>();

    /** A class registered again (the setup screen's Reset registers all of them anew) is kept once. */
    public final void register(Class<?> type, int placement) {
        // contains compares Class objects, so a repeat is dropped together with its new placement;
        // the first placement given for a class is the one kept.
        if (types.contains(type)) return;
        types.add(type);
        placements.add(placement);
    }

    /** The registration form of the setup screen; the same as register. */
    public final void registerType(Class<?> type, int placement) {
        register(type, placement);
    }

    /** The action instances made by initialize, in registration order. */
    public final ArrayList<ActionItem> actions = new ArrayList<>();
    /** The actions that receive the reader's events (StateNotifier): those placed in a bar. */
    public final ArrayList<ActionItem> listeners = new ArrayList<>();
    /** The actions shown in the top bar, in the middle bar, and in neither (the setup pool). */
    public final ArrayList<ActionItem> topBarButtons = new ArrayList<>();
    public final ArrayList<ActionItem> middleBarButtons = new ArrayList<>();
    public final ArrayList<ActionItem> availableButtons = new ArrayList<>();

    /**
     * Creates one instance of every registered action class and sorts them into the bars. The
     * toolbar setup screen saves "reader_buttons_position" as "id:where;" in bar order (where 0 =
     * pool, 1 = top bar, 2 = middle bar); actions it doesn't list go to the top bar when registered
     * with placement 3 and to the middle bar otherwise. live is false in the setup screen.
     */
    public final void initialize(Context context, boolean live) {
        // Starts from empty lists, so calling initialize twice never duplicates buttons. reset
        // also unlinks the old instances from their fragment and button.
        reset();
        LinkedHashMap<Integer, ActionItem> byId = new LinkedHashMap<>();
        ArrayList<Integer> defaults = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            ActionItem item;
            try {
                // Every action class needs a public constructor taking (Context, Boolean), and
                // live is autoboxed to match. A class without one is logged and skipped, so it
                // gets no button.
                item = (ActionItem) types.get(i).getConstructor(Context.class, Boolean.class).newInstance(context, live);
            } catch (Exception e) {
                KuroReaderApp.getInstance().broadcastLog("ActionDefinition -> initialize() : " + e);
                continue;
            }
            actions.add(item);
            // Items are keyed by their definition id. If two actions share an id, the later one
            // replaces the earlier in byId, and the earlier one is placed in no list.
            byId.put(item.getDefinition().id, item);
            // defaults lines up with actions, not with types, because a skipped class adds to
            // neither. Placement 3 maps to the top bar (1), and every other placement to the
            // middle bar (2).
            defaults.add(placements.get(i) == 3 ? 1 : 2);
        }
        String saved = KuroReaderApp.getInstance().prefs.getStringPref("reader_buttons_position", "");
        if (saved != null) {
            // An empty saved string splits into a single empty entry, which the colon check below
            // skips.
            for (String entry : saved.split(";")) {
                int colon = entry.indexOf(':');
                // An entry with no colon, or with an empty id such as ":1", is skipped.
                if (colon <= 0) continue;
                try {
                    // remove takes the item out of byId, so an id listed twice is placed only by
                    // its first entry, and the loop below skips everything already placed.
                    // "305:1;302:0;" puts 305 in the top bar and 302 in the pool, in that order;
                    // any other where value, such as 7, also goes to the pool.
                    ActionItem item = byId.remove(Integer.parseInt(entry.substring(0, colon).trim()));
                    if (item != null) place(item, Integer.parseInt(entry.substring(colon + 1).trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        // Actions missing from the saved string keep registration order and are appended after the
        // saved ones in their bar. Each default is found through the item's index in actions,
        // which lines up with defaults.
        for (ActionItem item : byId.values()) {
            place(item, defaults.get(actions.indexOf(item)));
        }
    }

    /**
     * The default layout (the setup screen's Reset): the saved positions are cleared, so each
     * action goes back to the bar it was registered for, in the setup screen and in the reader.
     */
    public final void loadButtons(Context context, boolean live) {
        // Writing "" first means initialize finds no saved entries, so every action returns to its
        // registration default.
        KuroReaderApp.getInstance().prefs.putString("reader_buttons_position", "");
        initialize(context, live);
    }

    /** Only actions shown in a bar get the reader's events (the pool has no buttons). */
    public final void place(ActionItem item, int where) {
        // where 1 is the top bar, 2 the middle bar, and any other value, 0 included, the pool.
        if (where == 1) topBarButtons.add(item);
        else if (where == 2) middleBarButtons.add(item);
        else availableButtons.add(item);
        if (where == 1 || where == 2) listeners.add(item);
    }

    public final void attachTopBar(ViewGroup bar, Fragment fragment) {
        attachButtons(bar, topBarButtons, fragment);
    }

    public final void attachMiddleBar(ViewGroup bar, Fragment fragment) {
        attachButtons(bar, middleBarButtons, fragment);
    }

    /**
     * Pool buttons get a null fragment; the caller decides whether they are live.
     */
    public final void attachAllButtons(ViewGroup bar) {
        attachButtons(bar, availableButtons, null);
    }

    /**
     * Gives each action a button tagged with its id (the setup screen saves the tags) and adds it
     * to the bar. In the reader a click goes through ActionClickListener case 15, which keeps the
     * Pro gate; a long click goes to the action's onLongClick.
     */
    public final void attachButtons(ViewGroup bar, ArrayList<ActionItem> items, Fragment fragment) {
        for (ActionItem item : items) {
            ActionSpecEntry spec = item.getDefinition();
            // fragment and button are overwritten on every attach, and reset sets them back to
            // null.
            item.fragment = fragment;
            CircleButton button = new CircleButton(bar.getContext(), null);
            button.setIcon(spec.iconRes);
            // A title resource of 0 means no title, so no tooltip is set.
            if (spec.titleRes != 0) button.setTooltip(spec.titleRes);
            button.setTag(spec.id);
            item.button = button;
            // Only live actions get the enabled state and the listeners; buttons for non-live
            // actions get no listeners from here.
            if (item.live) {
                button.setEnabled(spec.enabled);
                button.setOnClickListener(new ActionClickListener(item, 15));
                // The action's own return value is passed on, so false leaves the long press
                // unconsumed for the platform.
                button.setOnLongClickListener(v -> item.onLongClick());
            }
            // The button's width and height fields are cast to int to size it in the bar.
            bar.addView(button, (int) button.width, (int) button.height);
        }
    }

    /** Lets go of the action instances and their buttons (the reader closes or is replaced). */
    public final void reset() {
        // Breaks each instance's links to the closed reader's fragment and button view.
        for (ActionItem item : actions) {
            item.fragment = null;
            item.button = null;
        }
        // types and placements are left as they are, so initialize can rebuild the same actions
        // later without registering them again.
        actions.clear();
        listeners.clear();
        topBarButtons.clear();
        middleBarButtons.clear();
        availableButtons.clear();
    }

    /**
     * Describes one toolbar action: its id (301 and up), placement or group, title and icon, and
     * the flags the bars read.
     */
    public static final class ActionSpecEntry {
        /**
         * Plain mutable fields: the defaults below hold unless the action sets them.
         */
        public int id;
        public int group;
        public int placement;
        public int titleRes;
        public int iconRes;
        public boolean checkable = false;
        public boolean requiresComic = false;
        public boolean pinned = false;
        /**
         * Applied to the button only when the action is live, in attachButtons.
         */
        public boolean enabled = true;
        public boolean longClickable = false;
        public boolean proOnly = false;
    }
}
