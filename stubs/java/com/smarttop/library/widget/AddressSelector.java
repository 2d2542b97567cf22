/*
 * The selector's state is three parallel four-slot arrays indexed by level (tab views, the lists
 * shown and the chosen positions) plus the current level. choose() fills the next level's list and
 * clears the deeper ones, tab clicks only move the level, and refresh() redraws the tabs and the
 * list from that state.
 */
package com.smarttop.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smarttop.library.bean.City;
import com.smarttop.library.bean.County;
import com.smarttop.library.bean.Province;
import com.smarttop.library.bean.Street;
import com.smarttop.library.db.manager.AddressDictManager;

import java.util.List;

/**
 * Stand-in for the com.smarttop.library address picker: a view (built in code) with one tab per
 * level (province, city, county, street), the finish and close buttons and a list of the current
 * level read from AddressDictManager. Picking an entry opens the next level; tapping a tab goes
 * back to it. Once a county or a street is picked the listeners are told the chosen area.
 */
public class AddressSelector extends LinearLayout {

    /** Told when the close button is tapped. */
    public interface OnDialogCloseListener {
        void dialogclose();
    }

    /** Told the list positions of the chosen area (-1 for a level not chosen). */
    public interface onSelectorAreaPositionListener {
        void selectorAreaPosition(int provincePosition, int cityPosition, int countyPosition,
                                  int streetPosition);
    }

    /** The finish button; its click handler is left to the caller. */
    public final TextView finish;

    private final AddressDictManager dict;
    private final TextView[] tabs = new TextView[4];
    private final View[] lines = new View[4];
    private final List<?>[] lists = new List<?>[4];
    private final int[] chosen = {-1, -1, -1, -1};
    private int level;
    private float textSize = 14;
    private int indicatorColor = Color.RED;
    private int selectedColor = Color.RED;
    private int unSelectedColor = Color.BLACK;
    private OnAddressSelectedListener addressListener;
    private OnDialogCloseListener closeListener;
    private onSelectorAreaPositionListener positionListener;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return lists[level].size();
        }

        @Override
        public Object getItem(int position) {
            return lists[level].get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView == null ? text("") : (TextView) convertView;
            row.setText(String.valueOf(getItem(position)));
            row.setTextSize(textSize);
            row.setTextColor(position == chosen[level] ? selectedColor : unSelectedColor);
            return row;
        }
    };

    public AddressSelector(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        dict = new AddressDictManager(context);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < 4; i++) {
            final int tabLevel = i;
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            tabs[i] = text("");
            tab.addView(tabs[i]);
            lines[i] = new View(context);
            tab.addView(lines[i], new LayoutParams(LayoutParams.MATCH_PARENT, dp(2)));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    level = tabLevel;
                    refresh();
                }
            });
            header.addView(tab);
        }
        header.addView(new View(context), new LayoutParams(0, 1, 1));
        finish = text("完成");
        header.addView(finish);
        TextView close = text("×");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.dialogclose();
                }
            }
        });
        header.addView(close);
        addView(header);
        lists[0] = dict.getProvinceList();
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(300)));
        refresh();
    }

    private void choose(int position) {
        chosen[level] = position;
        for (int i = level + 1; i < 4; i++) {
            lists[i] = null;
            chosen[i] = -1;
        }
        Object item = lists[level].get(position);
        List<?> next = null;
        if (item instanceof Province) {
            next = dict.getCityList(((Province) item).id);
        } else if (item instanceof City) {
            next = dict.getCountyList(((City) item).id);
        } else if (item instanceof County) {
            next = dict.getStreetList(((County) item).id);
        }
        if (level >= 2) {
            Street street = chosen[3] < 0 ? null : (Street) lists[3].get(chosen[3]);
            if (addressListener != null) {
                addressListener.onAddressSelected((Province) lists[0].get(chosen[0]),
                        (City) lists[1].get(chosen[1]), (County) lists[2].get(chosen[2]), street);
            }
            if (positionListener != null) {
                positionListener.selectorAreaPosition(chosen[0], chosen[1], chosen[2], chosen[3]);
            }
        }
        if (next != null && !next.isEmpty()) {
            lists[level + 1] = next;
            level++;
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < 4; i++) {
            ((View) tabs[i].getParent()).setVisibility(lists[i] == null ? GONE : VISIBLE);
            tabs[i].setText(chosen[i] < 0 ? "请选择" : String.valueOf(lists[i].get(chosen[i])));
            tabs[i].setTextSize(textSize);
            tabs[i].setTextColor(i == level ? selectedColor : unSelectedColor);
            lines[i].setBackgroundColor(i == level ? indicatorColor : Color.TRANSPARENT);
        }
        adapter.notifyDataSetChanged();
    }

    private TextView text(String s) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(textSize);
        tv.setPadding(dp(12), dp(12), dp(12), dp(12));
        return tv;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        addressListener = listener;
    }

    void setOnDialogCloseListener(OnDialogCloseListener listener) {
        closeListener = listener;
    }

    void setOnSelectorAreaPositionListener(onSelectorAreaPositionListener listener) {
        positionListener = listener;
    }

    void setTextSize(float size) {
        textSize = size;
        finish.setTextSize(size);
        refresh();
    }

    /** The colours are given as colour resource ids. */
    void setIndicatorBackgroundColor(int colorRes) {
        indicatorColor = getResources().getColor(colorRes);
        refresh();
    }

    void setTextSelectedColor(int colorRes) {
        selectedColor = getResources().getColor(colorRes);
        refresh();
    }

    void setTextUnSelectedColor(int colorRes) {
        unSelectedColor = getResources().getColor(colorRes);
        refresh();
    }
}
