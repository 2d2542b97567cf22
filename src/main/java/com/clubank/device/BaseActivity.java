package com.clubank.device;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.rh.match.R;

/**
 * Base of the app's screens: the stored settings, text and visibility of views by id, the
 * header title and the soft keyboard. Layouts send their clicks to doWork(View).
 */
public class BaseActivity extends Activity {
    /** The preferences that hold the first-use flags. */
    public static final String SHARE_APP_FIRST = "share_app_first";
    protected SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void saveSetting(String key, String value) {
        settings.edit().putString(key, value).commit();
    }

    public void doWork(View v) {
    }

    public void setHeaderTitle(String title) {
        setEText(R.id.header_title, title);
    }

    public void setEText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public void setEColor(int id, int colorId) {
        ((TextView) findViewById(id)).setTextColor(getResources().getColor(colorId));
    }

    public String getEText(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }

    public void show(int id) {
        findViewById(id).setVisibility(View.VISIBLE);
    }

    public void hide(int id) {
        findViewById(id).setVisibility(View.GONE);
    }

    /**
     * Leaves the app (all of its screens) when quit is true, else this screen.
     */
    public void exit(boolean quit) {
        if (quit) {
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Restyles the views under rootView; screens that restyle themselves override it.
     */
    protected void findChildView(ViewGroup rootView) {
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
