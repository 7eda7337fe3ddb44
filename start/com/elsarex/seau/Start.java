/*
 * Runs the app interactively as a single JUnit test under Robolectric. main runs this class
 * through JUnitCore and exits with 0 or 1; run opens the launcher activity and then reads one
 * command a line from standard input. Each command goes through act, which tells whether it may
 * wait on the network. settle then advances the main looper and the real clock in 50 ms steps and
 * switches to any in-app screen that was started. print writes out the visible views, the menu, an
 * open dialog and a new toast. The screen field is the state all of these share, and settle sets
 * it to null when the app closes, which ends the loop.
 */
package com.elsarex.seau;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start on this machine: launches the manifest's launcher activity under Robolectric, the Android host
 * here, prints what each screen shows and takes a person's actions, one a line, from standard input:
 * the text of something shown taps it; "menu TITLE", "type TEXT", "level N", "back", "wait", "restart", "quit".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Runs the test in-process, so Robolectric's runner sets up the Android environment that run
     * needs.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 0 only when the run finished without failure, so a caller can test the
        // status.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Application app;
    /**
     * The current screen, replaced whenever settle opens a started in-app activity; null once the
     * app has closed.
     */
    private Activity screen;
    /**
     * How many toasts have been printed, so print shows only the latest text and only when a new
     * toast has appeared.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Gives the first screen 4 seconds to get its backend data and feeds before it is printed.
        settle(4000);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // The loop stops at end of input, at "quit", or once settle has found the app closed.
        while (screen != null && (line = in.readLine()) != null && !line.trim().equals("quit")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // Actions that may load data get 4 seconds, others 300 ms, 6 steps of 50 ms.
            settle(act(line) ? 4000 : 300);
            print();
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name; asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume; the previous screen is not
        // finished here, only replaced as the screen in use.
        screen = Robolectric.buildActivity(type, intent).setup().get();
    }

    // true where the action may wait for the backend or a feed
    private boolean act(String line) throws ClassNotFoundException {
        if (line.equals("back")) {
            // Back is handled by the screen; whether it closes the app is seen only in settle,
            // through isFinishing.
            screen.onBackPressed();
            return false;
        }
        if (line.equals("wait")) {
            return true;
        }
        if (line.equals("restart")) {
            // Finishes the current screen first so it cannot linger, then starts the launcher
            // activity afresh.
            screen.finish();
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            return true;
        }
        if (line.startsWith("menu ")) {
            Menu menu = menu();
            for (int i = 0; i < menu.size(); i++) {
                // Matches the whole title after "menu "; the first item with that exact title is
                // chosen.
                if (menu.getItem(i).getTitle().toString().equals(line.substring(5))) {
                    screen.onOptionsItemSelected(menu.getItem(i));
                    return true;
                }
            }
        } else if (line.startsWith("type ") || line.startsWith("level ")) {
            // The first visible field in tree order takes the text, and the first visible seek bar
            // takes the level.
            for (View view : shown(screen.getWindow().getDecorView(), new ArrayList<View>())) {
                if (view instanceof EditText && line.startsWith("type ")) {
                    ((EditText) view).setText(line.substring(5));
                    return false;
                }
                if (view instanceof SeekBar && line.startsWith("level ")) {
                    ((SeekBar) view).setProgress(Integer.parseInt(line.substring(6)));
                    return false;
                }
            }
        } else {
            // An open dialog's views are listed first, so its buttons win over same-named views on
            // the screen behind.
            List<View> views = new ArrayList<>();
            AlertDialog dialog = showingDialog();
            if (dialog != null) {
                shown(dialog.getWindow().getDecorView(), views);
            }
            shown(screen.getWindow().getDecorView(), views);
            for (View view : views) {
                // Only clickable views count, and labels have newlines turned to spaces, so a
                // two-line label is typed on one line.
                if (view.isClickable() && line.equals(label(view))) {
                    view.performClick();
                    return true;
                }
            }
        }
        // Reached by an unknown menu title, a type or level with no field to take it, or a tap
        // with nothing matching.
        System.out.println("(nothing shown answers to that)");
        return false;
    }

    // runs the main thread for about that long, the clock moving with it, and follows the screens it opens
    private void settle(long millis) throws Exception {
        // 4000 ms comes to 80 steps; idleFor moves the looper clock and runs what falls due, while
        // the sleep gives background threads real time for network work.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            Intent next;
            // Drains every started intent; in-app ones are opened in turn, so the last one started
            // becomes the screen.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(next);
                } else {
                    System.out.println("-> opens outside the app: " + next.getAction() + " " + next.getData()
                            + (next.getType() != null ? " (" + next.getType() + ")" : ""));
                }
            }
            // Checked after the started screens are opened: a screen that finishes after starting
            // another is already replaced here, so only a screen that finishes with nothing after
            // it closes the app.
            if (screen.isFinishing()) {
                System.out.println("-> the app is closed");
                screen = null;
                return;
            }
        }
    }

    private void print() {
        if (screen == null) {
            return;
        }
        // Prints a header with the screen's class name, then one line for each visible view that
        // describe names, in tree order.
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (View view : shown(screen.getWindow().getDecorView(), new ArrayList<View>())) {
            String line = describe(view);
            if (line != null) {
                System.out.println(line);
            }
        }
        Menu menu = menu();
        if (menu.size() > 0) {
            StringBuilder items = new StringBuilder("menu:");
            for (int i = 0; i < menu.size(); i++) {
                // The items are joined as "menu: A | B | C".
                items.append(i == 0 ? " " : " | ").append(menu.getItem(i).getTitle());
            }
            System.out.println(items);
        }
        AlertDialog dialog = showingDialog();
        if (dialog != null) {
            CharSequence title = shadowOf(dialog).getTitle();
            System.out.println("dialog: " + (title == null || title.length() == 0 ? "" : title + ": ") + shadowOf(dialog).getMessage());
            // Only the positive and negative buttons are listed, and only when visible.
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    System.out.println("  [" + button.getText() + "]");
                }
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("notice: " + ShadowToast.getTextOfLatestToast());
        }
    }

    // the screen's options menu, as the action bar's overflow shows it
    private Menu menu() {
        // A fresh menu is filled by the screen on each call, so it follows the screen's current
        // state; the return value of onCreateOptionsMenu is not checked.
        Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    private static AlertDialog showingDialog() {
        // Only the latest dialog counts, and only when it is an AlertDialog that is still showing.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static List<View> shown(View view, List<View> into) {
        // A view that is not visible drops its whole subtree, children included; the rest is
        // listed depth first, parent before children.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static String label(View view) {
        // Text views give their text and other views their content description; a missing label
        // becomes "".
        CharSequence label = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        return label == null ? "" : label.toString().replace('\n', ' ');
    }

    private String describe(View view) {
        String off = view.isEnabled() ? "" : " (disabled)";
        String picture = picture(view);
        // Order matters: EditText and Button are both TextViews, so they must be caught before the
        // plain TextView case, and a clickable TextView prints as a button, for example "[Send]
        // (disabled) on x_shape".
        if (view instanceof EditText) {
            return "[field: " + ((EditText) view).getHint() + "] " + ((EditText) view).getText();
        }
        if (view instanceof Button || view instanceof ImageButton || (view instanceof TextView && view.isClickable())) {
            return "[" + label(view) + "]" + off + (picture != null ? " on " + picture : "");
        }
        if (view instanceof TextView) {
            // Returning null leaves the view out of the printout; here, an empty text.
            return label(view).isEmpty() ? null : label(view);
        }
        if (view instanceof RoundCornerProgressBar) {
            RoundCornerProgressBar bar = (RoundCornerProgressBar) view;
            // Progress values are floats, rounded for printing, for example "[: bar 70 of 100]"
            // when there is no label.
            return "[" + label(view) + ": bar " + Math.round(bar.getProgress()) + " of " + Math.round(bar.getMax()) + "]";
        }
        if (view instanceof SeekBar) {
            return "[level " + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax() + "]";
        }
        if (view instanceof ImageView) {
            String image = drawable(((ImageView) view).getDrawable());
            return image != null ? "[" + label(view) + ": " + image + "]" : null;
        }
        return picture != null ? "(box on " + picture + ")" : null;
    }

    // the app's drawable behind a view's background, where it has one
    private String picture(View view) {
        return drawable(view.getBackground());
    }

    private String drawable(Drawable drawable) {
        // A null drawable, or one whose resource id is not above 0, gives null.
        int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        // Only the app's own drawable resources are named; framework drawables and other resource
        // types give null.
        return id > 0 && app.getResources().getResourcePackageName(id).equals(app.getPackageName())
                && app.getResources().getResourceTypeName(id).equals("drawable")
                ? app.getResources().getResourceEntryName(id) : null;
    }
}
