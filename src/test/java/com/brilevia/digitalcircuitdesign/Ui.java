/*
 * Static helpers that let the Robolectric tests act as a user would. Touch helpers build
 * MotionEvents and advance the paused main looper between them, so the timing alone makes a view
 * read a tap, double tap, long press or drag. Reading helpers redraw a view onto a bitmap and read
 * back the ShadowCanvas history, or walk tables, view trees and wire paths. Most actions end with
 * idle, so queued work runs before the next call.
 */
package com.brilevia.digitalcircuitdesign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPath;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * What the tests do as a user would: start screens as the app starts them, press dialog
 * buttons, wait on the main looper and read tables, colours and wires.
 */
final class Ui {
    private Ui() {
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every message that falls due. The
        // gesture timings below depend on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that the given one asked for. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The error message shows the intent that was actually started, or null, so a wrong or
        // missing navigation is visible.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // Builds the target with that same intent, so it gets whatever extras the caller put in,
        // and runs it up to resumed.
        T started = Robolectric.buildActivity(expected, intent).setup().get();
        idle(10);
        return started;
    }

    /** Opens a screen from the launcher's button. */
    static <T extends Activity> T fromLauncher(int buttonId, Class<T> expected) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The click only records an intent, and next starts the activity it names.
        main.findViewById(buttonId).performClick();
        return next(main, expected);
    }

    /** Opens a screen from the launcher and backs out of its setup dialog. */
    static Activity cancelSetup(int buttonId, Class<? extends Activity> expected) {
        Activity screen = fromLauncher(buttonId, expected);
        // dialog() returns the latest shown dialog, here the setup dialog that opened with the
        // screen.
        dialog().onBackPressed();
        idle(10);
        return screen;
    }

    static AlertDialog dialog() {
        // Robolectric keeps only the most recently shown dialog, so call this right after the
        // action that opens the wanted one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void apply(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    /** The view under root that reads the text. */
    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText can return views whose text only contains the search text, so the loop
        // keeps the first exact match.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text(v).equals(text)) {
                return v;
            }
        }
        throw new AssertionError("nothing reads " + text);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static TextView cell(TableLayout table, int row, int col) {
        // Row and column are zero-based child indexes, so a header row or column counts as index
        // 0.
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(col);
    }

    /** The table's rows, their cells joined by spaces. */
    static List<String> rows(TableLayout table) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder s = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Cells are joined with single spaces, so an empty corner cell gives a leading
                // space, as in " 0 1".
                s.append(j == 0 ? "" : " ").append(text(row.getChildAt(j)));
            }
            rows.add(s.toString());
        }
        return rows;
    }

    static int color(View v) {
        Drawable background = v.getBackground();
        // Gives 0 when there is no background or it is not a plain colour drawable.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    /** The circuit's gates in the order it built them, each with its number of inputs. */
    static String gates(circuitDiagram circuit) {
        StringBuilder gates = new StringBuilder();
        for (Gate g : circuit.gates) {
            int inputs = 0;
            // Counts inputs up to the first null slot, so any inputs after a gap are not counted.
            while (g.getInput(inputs) != null) {
                inputs++;
            }
            // Entries are separated by spaces, each the gate class's simple name with the input
            // count appended.
            gates.append(gates.length() == 0 ? "" : " ").append(g.getClass().getSimpleName()).append(inputs);
        }
        return gates.toString();
    }

    /** Whether the wires lead from one pin to the other, through any bends between them. */
    static boolean wired(List<Connection> connections, PointF from, PointF to) {
        // Breadth-first search that follows each connection from the first point of its path to
        // the last. Every connection used is dropped from left, so cycles end.
        Deque<PointF> open = new ArrayDeque<>();
        List<Connection> left = new ArrayList<>(connections);
        open.add(from);
        while (!open.isEmpty()) {
            PointF p = open.poll();
            // Exact float comparison: pins only link when their coordinates are identical.
            if (p.equals(to.x, to.y)) {
                return true;
            }
            // Iterates over a copy, since left shrinks inside the loop.
            for (Connection c : new ArrayList<>(left)) {
                // Only the ends of each recorded path matter; bends in the middle are ignored.
                List<ShadowPath.Point> points = ((ShadowPath) Shadow.extract(c.getPath())).getPoints();
                ShadowPath.Point first = points.get(0), last = points.get(points.size() - 1);
                if (first.getX() == p.x && first.getY() == p.y) {
                    left.remove(c);
                    open.add(new PointF(last.getX(), last.getY()));
                }
            }
        }
        return false;
    }

    private static void touch(View v, long downTime, int action, float x, float y) {
        // All events of one gesture share downTime, and each event's time is the looper clock at
        // that moment, so held time shows as the gap between the two.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void press(View v, float x, float y, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, x, y);
        // The hold decides the gesture: 50 ms for a tap, 1000 ms for a long press.
        idle(holdMillis);
        touch(v, down, MotionEvent.ACTION_UP, x, y);
    }

    /** A tap, with the double-tap time let pass. */
    static void tap(View v, PointF at) {
        press(v, at.x, at.y, 50);
        // Waiting 400 ms after release lets the double-tap window pass, so the next tap counts as
        // a new one.
        idle(400);
    }

    static void doubleTap(View v, PointF at) {
        press(v, at.x, at.y, 50);
        // A 100 ms gap keeps the second press inside the double-tap window.
        idle(100);
        press(v, at.x, at.y, 50);
        idle(400);
    }

    static void longPress(View v, PointF at) {
        press(v, at.x, at.y, 1000);
        idle(10);
    }

    static void drag(View v, PointF from, PointF to) {
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, from.x, from.y);
        for (int step = 1; step <= 4; step++) {
            // Four moves 20 ms apart keep the whole drag far shorter than a long press.
            idle(20);
            // The moves are evenly spaced. For example, from 100,600 to 320,400 they land at
            // 155,550, 210,500, 265,450 and 320,400.
            touch(v, down, MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * step / 4, from.y + (to.y - from.y) * step / 4);
        }
        touch(v, down, MotionEvent.ACTION_UP, to.x, to.y);
        idle(400);
    }

    /** Draws the view, as the screen shows it, and returns what was drawn. */
    static ShadowCanvas drawn(View v) {
        // The bitmap takes the view's laid-out size, so the view must already have a nonzero width
        // and height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        // ShadowCanvas has recorded each draw call, which texts and highlights read back.
        return Shadow.extract(canvas);
    }

    /** The texts the view draws, each as "text@x,y", in drawing order. */
    static List<String> texts(View v) {
        ShadowCanvas canvas = drawn(v);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent t = canvas.getDrawnTextEvent(i);
            // Coordinates are rounded to whole pixels, as in "Q0/_@320,150".
            texts.add(t.text + "@" + Math.round(t.x) + "," + Math.round(t.y));
        }
        return texts;
    }

    /** Where the view draws the text, for the nth time. */
    static PointF at(View v, String text, int nth) {
        for (String t : texts(v)) {
            // nth-- only runs on matching entries, thanks to &&, so nth 0 returns the first match
            // and 1 the second.
            if (t.startsWith(text + "@") && nth-- == 0) {
                // Parses the x,y after the @ back into a point. For example, "_@397,275" gives
                // 397,275, ready to pass to tap or longPress.
                String[] xy = t.substring(text.length() + 1).split(",");
                return new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            }
        }
        throw new AssertionError("no " + text + " drawn");
    }
}
