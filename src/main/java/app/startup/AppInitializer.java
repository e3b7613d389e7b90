/*
 * Runs startup components listed in a manifest meta-data Bundle, building each one only once and
 * putting its dependencies first. discoverInitializers loads each key whose value equals the
 * androidx_startup string resource as a class, keeps the Initializer subclasses in mDiscovered,
 * and passes each to initializeComponent. initializeComponent builds an instance, recursively
 * initializes its dependencies(), then calls create with the application context and caches the
 * result in mInitialized. The Set passed down the recursion holds the classes still being built,
 * which is how dependency cycles are detected.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import br.com.telbetix.leitor_manga.R;

import tracing.TraceSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AppInitializer {
    /**
     * Lazily created single instance, published through the volatile field so the double-checked
     * locking in getInstance sees a fully built object.
     */
    public static volatile AppInitializer sInstance;
    public static final Object sLock = new Object();
    public final Context mContext;
    public final HashSet mDiscovered;
    /**
     * Maps each Initializer class to the object its create returned; classes present here are
     * never built again.
     */
    public final HashMap mInitialized;

    public AppInitializer(Context context) {
        // The application context is kept rather than the caller's context, so a short-lived
        // Activity passed to getInstance is not held by the singleton.
        this.mContext = context.getApplicationContext();
        this.mDiscovered = new HashSet();
        this.mInitialized = new HashMap();
    }

    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Does nothing when the Bundle is null; a listed class that cannot be loaded ends discovery
     * with an InitializationException wrapping the ClassNotFoundException.
     */
    public final void discoverInitializers(Bundle bundle) {
        String string = this.mContext.getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                // One in-progress set is shared by every top-level call; each class leaves it once
                // created, so it is empty again between components.
                HashSet hashSet = new HashSet();
                for (String str : bundle.keySet()) {
                    if (string.equals(bundle.getString(str, null))) {
                        Class<?> cls = Class.forName(str);
                        if (Initializer.class.isAssignableFrom(cls)) {
                            this.mDiscovered.add(cls);
                        }
                    }
                }
                Iterator it = this.mDiscovered.iterator();
                while (it.hasNext()) {
                    initializeComponent((Class) it.next(), hashSet);
                }
            } catch (ClassNotFoundException e) {
                throw new InitializationException(e);
            }
        }
    }

    public final <T> T initializeComponent(Class<? extends Initializer<?>> cls, Set<Class<?>> set) {
        boolean enabled = TraceSettings.isEnabled();
        try {
            if (enabled) {
                Trace.beginSection(cls.getSimpleName());
            }
            // Class already in progress means a cycle: with A depending on B and B on A, the set
            // is {A, B} when B asks for A, so this branch throws. Inside a dependency call that
            // IllegalStateException reaches the caller's catch and comes out wrapped in
            // InitializationException.
            if (set.contains(cls)) {
                String format = String.format("Cannot initialize %s. Cycle detected.", cls.getName());
                throw new IllegalStateException(format);
            } else if (!this.mInitialized.containsKey(cls)) {
                set.add(cls);
                try {
                    // Requires a no-argument constructor; any failure here, in dependencies or in
                    // create is wrapped in InitializationException.
                    Object newInstance = cls.getDeclaredConstructor().newInstance();
                    List dependencies = ((Initializer) newInstance).dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Object obj : dependencies) {
                            if (!this.mInitialized.containsKey((Class) obj)) {
                                initializeComponent((Class) obj, set);
                            }
                        }
                    }
                    Object result = ((Initializer) newInstance).create(this.mContext);
                    // The class leaves the in-progress set only after create succeeds, so a later
                    // request for it returns the cached result instead of reporting a cycle.
                    set.remove(cls);
                    this.mInitialized.put(cls, result);
                    return (T) result;
                } catch (Throwable th) {
                    throw new InitializationException(th);
                }
            } else {
                return (T) this.mInitialized.get(cls);
            }
        } finally {
            Trace.endSection();
        }
    }
}
