/*
 * Adapts a MyData list to a list view: getView reuses or inflates the row layout, records it as
 * the current row and passes it to the subclass's display with its MyRow. The show, hide and
 * setEText helpers that take only an id act on that recorded row, so they belong inside display.
 * The overloads that take a View work on any row.
 */
package com.clubank.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clubank.util.MyData;
import com.clubank.util.MyRow;

/**
 * A list adapter over MyData: each row inflates the given layout and display binds it.
 */
public abstract class BaseAdapter extends android.widget.BaseAdapter {
    /**
     * The owning screen, used as the inflater's context and for resources.
     */
    protected BaseActivity a;
    protected int layout;
    protected MyData data;
    /** The row view being bound, for setEText(id, text). */
    private View view;

    public BaseAdapter(BaseActivity a, int layout, MyData data) {
        this.a = a;
        this.layout = layout;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its previous content, so display must set every field it uses, not
        // only the ones that changed.
        if (convertView == null) {
            convertView = LayoutInflater.from(a).inflate(layout, parent, false);
        }
        // Set before display runs so that the id-only helpers reach this row.
        view = convertView;
        display(position, convertView, data.get(position));
        return convertView;
    }

    protected abstract void display(int position, View v, MyRow row);

    public void setEText(int id, String text) {
        setEText(view, id, text);
    }

    public void setEText(View v, int id, String text) {
        ((TextView) v.findViewById(id)).setText(text);
    }

    public void setEColor(View v, int id, int colorId) {
        ((TextView) v.findViewById(id)).setTextColor(a.getResources().getColor(colorId));
    }

    public void show(int id) {
        show(view, id);
    }

    public void hide(int id) {
        hide(view, id);
    }

    public void show(View v, int id) {
        v.findViewById(id).setVisibility(View.VISIBLE);
    }

    public void hide(View v, int id) {
        v.findViewById(id).setVisibility(View.GONE);
    }
}
