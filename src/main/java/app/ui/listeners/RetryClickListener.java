package app.ui.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Retry button of a page that failed to load (it replaces R8's merged lambda class r1.a_2): the
 * button hides and the page is bound again, which queues a new load.
 */
public final class RetryClickListener implements View.OnClickListener {

    public final Object target;
    public final Object holder;
    public final int kind;

    public RetryClickListener(Object target, Object holder, int kind) {
        this.target = target;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // kind 6: target is the reader's page adapter and holder the failed page.
        RecyclerView.Adapter<?> adapter = (RecyclerView.Adapter<?>) target;
        int position = ((RecyclerView.ViewHolder) holder).getAdapterPosition();
        view.setVisibility(View.GONE);
        if (position != RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(position);
        }
    }
}
