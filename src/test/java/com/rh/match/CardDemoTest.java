/*
 * Drives MainActivity's card stack with no backend: the tests read the RecyclerView's children,
 * whose last child is the top card, and take cards off either by touch drags or by clicking the
 * delete view. After each action they check the top card's name, the child and item counts, and
 * the activity's private loveCount and delCount fields, read by reflection. The swipe helper draws
 * the list after every move so each offset is applied as it would be on a screen, then runs a
 * second of main-looper time so the card's animation and removal finish before anything is read.
 */
package com.rh.match;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardDemoTest {

    /**
     * Children are added deepest first, so the top card is the last index; with no children
     * getChildAt(-1) returns null and this throws.
     */
    private static String topName(RecyclerView rv) {
        View top = rv.getChildAt(rv.getChildCount() - 1);
        return ((TextView) top.findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * Drags the top card sideways by dx with a real touch sequence. Each move is drawn, as a screen
     * would: onChildDraw moves the card, and the callback tells sideways from vertical by that.
     */
    private static void swipe(RecyclerView rv, float dx) {
        View top = rv.getChildAt(rv.getChildCount() - 1);
        // The drag starts at the card's centre in RecyclerView coordinates, because the events are
        // sent to the RecyclerView and not to the card.
        float x = top.getLeft() + top.getWidth() / 2f, y = top.getTop() + top.getHeight() / 2f;
        // Every event shares this down time; moves are 50 ms apart, so the ten moves span 500 ms
        // and the up comes 100 ms after the last one.
        long t = SystemClock.uptimeMillis();
        // The bitmap takes the list's laid-out size, so this needs setup() to have given the
        // RecyclerView a non-zero width and height.
        Canvas c = new Canvas(Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The i-th move is at x + dx·i/10; for dx = 800 that is x+80, x+160, up to x+800,
            // matching where the up lands.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
            rv.draw(c);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x + dx, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void swipesTakeTheTopCardAndCount() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        assertEquals(4, rv.getChildCount());
        assertEquals("名字0", topName(rv));
        // Eight tenths of the width to the right counts as a like: the top changes from 名字0 to 名字1
        // and loveCount becomes 1.
        swipe(rv, rv.getWidth() * 0.8f);
        assertEquals("名字1", topName(rv));
        assertEquals(1, (int) ReflectionHelpers.getField(a, "loveCount"));
        swipe(rv, -rv.getWidth() * 0.8f);
        assertEquals("名字2", topName(rv));
        assertEquals(1, (int) ReflectionHelpers.getField(a, "delCount"));
        // Two cards have left the data, leaving six; the last test shows eight deletions are
        // enough to empty the stack.
        assertEquals(6, rv.getAdapter().getItemCount());
    }

    @Test
    public void stackTiltsTheCardsBelowAndShrinksWithTheData() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // children are added deepest first: positions 3, 2, 1, 0
        assertEquals(-5f, rv.getChildAt(1).getRotation(), 0f);
        // Position 1 leans the other way from position 2, and the top card at position 0 stays
        // upright.
        assertEquals(5f, rv.getChildAt(2).getRotation(), 0f);
        assertEquals(0f, rv.getChildAt(3).getRotation(), 0f);
        for (int i = 0; i < 6; i++) {
            a.findViewById(R.id.tv_del_img).performClick();
        }
        ShadowLooper.idleMainLooper();
        // With two items left the stack shows two children, so it stops showing four once the data
        // runs short.
        assertEquals(2, rv.getChildCount());
        assertEquals("名字6", topName(rv));
        assertEquals(6, (int) ReflectionHelpers.getField(a, "delCount"));
    }

    /** Each card shows its own picture; deleting past the last card leaves the empty stack. */
    @Test
    public void cardsShowTheirPicturesAndDeletingStopsAtTheLast() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        ImageView photo = rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.iv_photo);
        // Compares the resource the drawable was made from, so the top card must be showing pic1.
        assertEquals(R.mipmap.pic1, shadowOf(photo.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < 9; i++) {
            a.findViewById(R.id.tv_del_img).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(0, rv.getChildCount());
        // Nine clicks but delCount is 8: the click made once the stack is empty is not counted.
        assertEquals(8, (int) ReflectionHelpers.getField(a, "delCount"));
    }
}
