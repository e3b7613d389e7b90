/*
 * Shared-element callback that leaves the transition's names and element map as given, since its
 * mapping hook is empty.
 */
package br.com.telbetix.leitor_manga.fragment;

import android.view.View;

import androidx.core.app.SharedElementCallback;

import java.util.List;
import java.util.Map;

public final class NoOpCallback extends SharedElementCallback {
    @Override
    public final void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
    }
}
