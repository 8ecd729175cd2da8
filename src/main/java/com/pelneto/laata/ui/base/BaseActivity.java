/*
 * Base for screens built around a presenter of type T. onCreate fixes the order: inflate the
 * layout from getResourceLayout, create the presenter, bind an optional view with id toolbar as
 * the action bar, then call afterInflation. Subclasses can therefore use both views and presenter
 * inside afterInflation. The action bar's home item acts as back.
 */
package com.pelneto.laata.ui.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelneto.laata.R;

public abstract class BaseActivity<T> extends AppCompatActivity {

    protected Toolbar toolbar;
    protected T presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResourceLayout());
        presenter = createPresenter();
        toolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar view are allowed; the action bar is then left unchanged.
        if(toolbar != null)
            setSupportActionBar(toolbar);
        afterInflation(savedInstanceState);
    }

    protected abstract void afterInflation(Bundle savedInstanceState);

    protected abstract int getResourceLayout();

    protected abstract T createPresenter();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        // The super call also runs after home is handled, and its result is what gets returned in
        // every case.
        return super.onOptionsItemSelected(item);
    }

}
