/*
 * Dialog that either adds a batch of comics to collections the user picks, or removes them from
 * one collection, depending on the action flag given to newInstance. The arguments carry the comic
 * list, the flag and, when present, a collection id. onCreate restores these and onViewCreated
 * builds one of two layouts. In add mode the collection list is read from the database, and each
 * row's check state is kept in selectedCollections, which the worker threads read. In remove mode
 * the list is hidden and collectionId is used instead. The comics list, selectedCollections and
 * rootView are public so worker threads and progress runnables can reach them.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CheckableItemViewHolder;
import app.base.BaseDialogFragment;
import app.model.ComicBook;
import app.ui.listeners.ActionClickListener;
import app.ui.listeners.ActionClickListener2;
import app.ui.listeners.ButtonClickListener;
import app.util.StringUtils;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import collection.ComicCollection;

public class BatchCollectionDialog extends BaseDialogFragment
{
	/**
	 * Passed as the style argument of setStyle; zero is the normal dialog style.
	 */
	public static final int NO_FLAGS = 0;

	public MaterialButton acceptButton;
	/**
	 * Filled from the database in onViewCreated, and only in add mode; it stays null in remove
	 * mode.
	 */
	public ArrayList<ComicCollection> collections;
	public ArrayList<ComicBook> comics = new ArrayList<ComicBook>(); //list of comics to modify
	/**
	 * Rows are matched against this list with contains, so it relies on ComicCollection equality;
	 * CollectionAssignThread reads it to decide which collections each comic joins.
	 */
	public ArrayList<ComicCollection> selectedCollections = new ArrayList<ComicCollection>();
	public boolean deleteAction = false; //false: add, true: delete
	/**
	 * Set only when newInstance received a non-null collection; otherwise getInt finds no key and
	 * yields 0.
	 */
	public int collectionId; //if deleteAction is true
	/**
	 * Kept so DeleteProgressRunnable can look up the progress bar from a worker thread's posted
	 * task.
	 */
	public View rootView;

	public BatchCollectionDialog()
	{}
	
	/**
	 * Packs everything into the arguments Bundle so the values survive the fragment being
	 * recreated. A null collection leaves collection_id absent, which onCreate then reads as 0.
	 */
	public static BatchCollectionDialog newInstance(ArrayList<ComicBook> comics, boolean deleteAction, ComicCollection collection)
	{
		BatchCollectionDialog dialog = new BatchCollectionDialog();
		dialog.setStyle(NO_FLAGS, R.style.CurrentTheme_DesignDialog);
		
		Bundle args = new Bundle();
		args.putParcelableArrayList("comics", comics);
		args.putBoolean("action", deleteAction);
		if(collection != null) args.putInt("collection_id", collection.id);
		dialog.setArguments(args);
		
		return dialog;
	}

	@Override
	public final boolean isFilePicker()
	{
		return true;
	}
	
	/**
	 * Fields are read from savedInstanceState first, then from getArguments(), so values in getArguments() win. A null
	 * comics list in either keeps the current list.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState!=null)
		{
			if(savedInstanceState.getParcelableArrayList("comics")!=null) comics = savedInstanceState.getParcelableArrayList("comics");
			deleteAction = savedInstanceState.getBoolean("action");
			collectionId = savedInstanceState.getInt("collection_id");
		}

		if(getArguments()!=null)
		{
			if(getArguments().getParcelableArrayList("comics")!=null) comics = getArguments().getParcelableArrayList("comics");
			deleteAction = getArguments().getBoolean("action");
			collectionId = getArguments().getInt("collection_id");
		}
	}

	@Override
	public final void onInflateContent(LayoutInflater inflater, ViewGroup container)
	{
		inflater.inflate(R.layout.batch_collection_dialog, container, true);
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		// collectionId is not written here; after recreation it comes back from the arguments,
		// which onCreate reads after the saved state.
		if(comics!=null) outState.putParcelableArrayList("comics", comics);
		outState.putBoolean("action", deleteAction);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		// Clips the children to the view's outline so content follows the background's shape.
		rootView.setClipToOutline(true);

		rootView.findViewById(R.id.btn_cancel).setOnClickListener(new ActionClickListener(this, 12));
		acceptButton = (MaterialButton) view.findViewById(R.id.btn_accept);
		
		// Remove mode shows no list, so the accept button is enabled at once.
		if(deleteAction)
		{
			acceptButton.setOnClickListener(new ActionClickListener2(this, 13));
			view.findViewById(R.id.collection_list).setVisibility(View.GONE);
			view.findViewById(R.id.no_collections).setVisibility(View.GONE);

			TextView titleView = (TextView)view.findViewById(R.id.title_text);
			titleView.setText(R.string.library_collection_delete_batch_dialog);
			acceptButton.setText(R.string.misc_remove);
			acceptButton.setIconResource(R.drawable.ic_delete_outline);
			acceptButton.setEnabled(true);
		}
		else
		{
			// Add mode: the list of existing collections is shown for selection.
			acceptButton.setOnClickListener(new ButtonClickListener(this, 8));
			View emptyListView = view.findViewById(R.id.no_collections);
			RecyclerView list = (RecyclerView)view.findViewById(R.id.collection_list);
			list.setHasFixedSize(true);
			list.setLayoutManager(new LinearLayoutManager(getContext()));

			// Read on the main thread each time the view is created, so the list matches the
			// database at that moment.
			collections = KuroReaderApp.getInstance().database.getCollections();

			// With no collections the accept button is disabled, since there is nothing to add the
			// comics to.
			if(collections.size() == 0)
			{
				view.findViewById(R.id.collectionsView).setVisibility(View.GONE);
				emptyListView.setVisibility(View.VISIBLE);
				view.findViewById(R.id.btn_accept).setEnabled(false);
			}
			else
			{
				list.setVisibility(View.VISIBLE);
				emptyListView.setVisibility(View.GONE);
			}

			// Stable ids are set before setAdapter, which RecyclerView requires; getItemId
			// supplies the position as the id.
			RecyclerView.Adapter adapter = new CollectionsAdapter(collections);
			adapter.setHasStableIds(true);
			list.setAdapter(adapter);
		}
	}

	/**
	 * Binds each collection to a checkable row; the rows read the enclosing dialog's
	 * selectedCollections through the dialog field.
	 */
	public final class CollectionsAdapter extends RecyclerView.Adapter
	{
		public final ArrayList<ComicCollection> items;
		public final BatchCollectionDialog dialog = BatchCollectionDialog.this;

		public CollectionsAdapter(ArrayList<ComicCollection> items)
		{
			this.items = items;
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
		{
			View itemView = StringUtils.inflate(viewGroup, R.layout.fragment_comic_collection_item, viewGroup, false);
			return new CheckableItemViewHolder(itemView);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			CheckableItemViewHolder viewHolder = (CheckableItemViewHolder)holder;
			ComicCollection item = items.get(position);

			viewHolder.root.setClipToOutline(true);
			viewHolder.nameText.setText(item.name);

			// The description row is hidden when it is null or empty, while the tags text is only
			// blanked and keeps its space.
			if(item.description != null && item.description.length() != 0)
			{
				viewHolder.descriptionText.setVisibility(View.VISIBLE);
				viewHolder.descriptionText.setText(item.description);
			}
			else
			{
				viewHolder.descriptionText.setVisibility(View.GONE);
			}

			if(item.tags != null && item.tags.length() != 0)
			{
				viewHolder.tagsText.setText(item.tags);
			}
			else
			{
				viewHolder.tagsText.setText("");
			}

			// A recycled row shows this collection's selection, without reporting it as a change.
			viewHolder.root.setOnCheckItemChangeListener(null);
			viewHolder.root.setChecked(dialog.selectedCollections.contains(item));
			// The icon is chosen after setChecked so it matches the state just restored.
			viewHolder.checkbox.setImageResource(viewHolder.root.isChecked() ? R.drawable.ic_check_circle : R.drawable.ic_checkbox_circle);

			// Both listeners get index 0; ToggleClickListener toggles the root for any index.
			viewHolder.root.setOnClickListener(new ToggleClickListener(viewHolder, 0));
			viewHolder.root.setOnCheckItemChangeListener(new CollectionItemCheckListener(this, item, viewHolder, 0));
		}

		@Override
		public final int getItemCount()
		{
			return items.size();
		}

		@Override
		public final void onAttachedToRecyclerView(RecyclerView view){}

		@Override
		public final long getItemId(int position)
		{
			// The position serves as the id; the items list is not changed after onViewCreated, so
			// each row keeps its id.
			return position;
		}
	}
}
