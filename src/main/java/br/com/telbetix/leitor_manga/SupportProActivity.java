/*
 * Shows the pro-version screen and sends the buy, review and share buttons to one shared
 * ButtonClickListener, created with this activity and the code 2. The toolbar's home item closes
 * the screen.
 */
package br.com.telbetix.leitor_manga;

import android.os.Bundle;
import android.view.MenuItem;

import app.base.BaseActivity;

import app.ui.listeners.ButtonClickListener;

public class SupportProActivity extends BaseActivity {
    /**
     * Not read in the shown code.
     */
    public static final int PLACEHOLDER_ID = 0;

    /**
     * Created at construction, before onCreate assigns it to the buttons.
     */
    public ButtonClickListener clickListener = new ButtonClickListener(this, 2);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pro_version);
        findViewById(R.id.btn_buy_pro).setOnClickListener(clickListener);
        findViewById(R.id.btn_review_playstore).setOnClickListener(clickListener);
        findViewById(R.id.btn_share).setOnClickListener(clickListener);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
