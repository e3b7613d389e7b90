/*
 * Stores an m_2 from the constructor; b only checks that it is non-null.
 */
package androidx.fragment.app;

import java.util.Objects;

public final class y_2$h implements c0_2 {
    public final m_2 val$d;

    public y_2$h(m_2 value) {
        this.val$d = value;
    }

    @Override
    public final void b() {
        // Throws NullPointerException if null was stored; otherwise nothing happens.
        Objects.requireNonNull(this.val$d);
    }
}
