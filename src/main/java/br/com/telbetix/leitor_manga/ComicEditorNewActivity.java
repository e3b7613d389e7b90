/*
 * Shows the comic editor layout in the KuroLight theme, with clip-to-outline turned off on
 * content_layout.
 */
package br.com.telbetix.leitor_manga;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ComicEditorNewActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(R.style.KuroLight);
        setContentView(R.layout.activity_comic_editor);
        findViewById(R.id.content_layout).setClipToOutline(false);
        
        Bundle bd = getIntent().getExtras();
    }
}
