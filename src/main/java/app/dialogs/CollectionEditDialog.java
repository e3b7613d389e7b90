/*
 * Shows one comic collection's name, description and tags in a dialog that also holds a
 * delete-confirmation pane and an edit form prefilled with the same values. onCreate takes the
 * collection from the arguments or the saved state. onViewCreated binds every view into a public
 * field before wiring the listeners, and those listener objects receive the dialog itself so they
 * can reach those views. The name and tags watchers read nameLayout and tagsLayout from this
 * instance to show or clear validation errors.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseDialogFragment;
import collection.ComicCollection;
import app.ui.listeners.ActionClickListener2;
import app.ui.listeners.ButtonClickListener;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public class CollectionEditDialog extends BaseDialogFragment {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    public ComicCollection collection;

    public CircleButton editButton, deleteButton;
    public MaterialButton editCancelButton, acceptDeleteButton, cancelDeleteButton, editSaveButton;
    public TextView  titleView, descriptionView, tagsView;
    public TextInputLayout nameLayout, descriptionLayout, tagsLayout;

    public View deleteFragment, editFragment;
    /** Shown while an edit is being saved (ButtonClickListener case 11). */
    public View loadingView;


    /**
     * Arguments are read after the saved state, so when both carry a collection the one from the
     * arguments wins.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.getParcelable("comicCollection") != null) {
            collection = savedInstanceState.getParcelable("comicCollection");
        }
        if (getArguments() != null && getArguments().getParcelable("comicCollection") != null) {
            collection = getArguments().getParcelable("comicCollection");
        }
    }

    @Override
    public final void onInflateContent(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.alert_dialog_collection_info, container, true);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View content = view.findViewById(R.id.dialog_content);
        content.setClipToOutline(true);

        // Without a collection there is nothing to show, so the dialog closes before any view or
        // listener is set up and the view fields stay null.
        if (collection == null) {
            dismiss();
            return;
        }

        deleteFragment = view.findViewById(R.id.delete_fragment);
        editFragment = view.findViewById(R.id.edit_fragment);
        loadingView = view.findViewById(R.id.loading_view);

        titleView = view.findViewById(R.id.card_title);
        descriptionView = view.findViewById(R.id.collection_description);
        tagsView = view.findViewById(R.id.collection_tags);

        titleView.setText(collection.name);
        descriptionView.setText(collection.description);
        // A null tags value leaves the summary's tags text as the layout defines it.
        if (collection.tags != null)
            tagsView.setText(collection.tags);

        // Inicializa botões de fragment de confirmação
        editButton = view.findViewById(R.id.edit_button);
        deleteButton = view.findViewById(R.id.delete_button);
        acceptDeleteButton = view.findViewById(R.id.btn_accept_delete);
        cancelDeleteButton = view.findViewById(R.id.btn_cancel_delete);

        // Configura o clique dos botões
        editButton.setOnClickListener(new ToggleVisibilityListener(this, 0));
        // The same two listener classes are created here with index 0 and again for the delete
        // pane's cancel and accept buttons with index 1.
        deleteButton.setOnClickListener(new DeleteCollectionListener(this, 0));

        nameLayout = view.findViewById(R.id.edit_name);
        descriptionLayout = view.findViewById(R.id.edit_description);
        tagsLayout = view.findViewById(R.id.edit_tags);

        editCancelButton = view.findViewById(R.id.edit_cancel_button);
        editSaveButton = view.findViewById(R.id.edit_save_button);

        // Configura o clique dos botões
        editCancelButton.setOnClickListener(new ActionClickListener2(this, 15));
        editSaveButton.setOnClickListener(new ButtonClickListener(this, 11));

        // The edit fields are filled before the text watchers are attached below, so this prefill
        // does not run the name or tags validation.
        nameLayout.getEditText().setText(collection.name);
        descriptionLayout.getEditText().setText(collection.description);
        tagsLayout.getEditText().setText(collection.tags);

        // Configura o clique dos botões
        cancelDeleteButton.setOnClickListener(new ToggleVisibilityListener(this, 1));
        acceptDeleteButton.setOnClickListener(new DeleteCollectionListener(this, 1));

        nameLayout.setOnFocusChangeListener(new FocusListener(this, 0));
        nameLayout.getEditText().addTextChangedListener(new NameTextWatcher2(this));
        tagsLayout.setOnFocusChangeListener(new ErrorClearingFocusListener(this));
        tagsLayout.getEditText().addTextChangedListener(new TagsTextWatcher2(this));
    }

    /**
     * Storing the collection lets onCreate restore it when the dialog is recreated, even when the
     * arguments hold none.
     */
    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        if (collection != null) {
            outState.putParcelable("comicCollection", collection);
        }
        super.onSaveInstanceState(outState);
    }
}
