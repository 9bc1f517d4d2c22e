/*
 * Shows BerettaJNI's input dialog and platform dialog and checks their results and buttons. The
 * input dialog keeps its state in InputDialogState.instance: pending stays true until it closes,
 * result is 1 for OK (with text taken from the field) and 2 for cancel, and OK is enabled only
 * while the text passes the length, line and filter rules held in that state. The platform dialog
 * writes its result to PlatformDialogManager.instance, -1 while showing. Clicks and cancels are
 * delivered on the main looper, so each is followed by an idle.
 */
package jp.obririx.prospia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;

import java.util.ArrayList;
import java.util.List;

import dialog.DialogResultHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private BerettaJNI jni;

    @Before
    public void setUp() {
        jni = Robolectric.buildActivity(BerettaJNI.class).setup().get();
    }

    /**
     * Shows an input dialog with empty start text and the given limits, then idles so work posted
     * by the show has run before the shared state is read.
     */
    private InputDialogState input(int min, int max, int lineLength, int lines, int filter) {
        jni.ShowInputDialog("Name", "Enter a name", "", min, max, lineLength, lines, filter, InputType.TYPE_CLASS_TEXT);
        shadowOf(Looper.getMainLooper()).idle();
        return InputDialogState.instance;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether OK (the negative button) is enabled once the field holds text. */
    private static boolean accepts(InputDialogState state, String text) {
        // The button state is read right after setText with no idle, so the rules are re-checked
        // as the text changes.
        state.inputField.setText(text);
        return state.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled();
    }

    @Test
    public void inputDialogOkGivesTheTypedText() {
        jni.ShowInputDialog("Name", "Enter a name", "old", 1, 10, 10, 1, 0, InputType.TYPE_CLASS_TEXT);
        shadowOf(Looper.getMainLooper()).idle();
        InputDialogState state = InputDialogState.instance;
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertSame(state.dialog, dialog);
        assertEquals("Enter a name", shadowOf(dialog).getMessage().toString());
        assertEquals("old", state.inputField.getText().toString());
        assertTrue(state.pending);
        state.inputField.setText("Taro");
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, state.result);
        assertEquals("Taro", state.text);
        assertFalse(state.pending);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void platformDialogButtonGivesItsResult() {
        List<Integer> heard = new ArrayList<>();
        // The manager is a shared singleton, so the listener is reset at the end to keep it out of
        // other tests.
        PlatformDialogManager.instance.resultListener = (DialogResultHandler) heard::add;
        // The labels are No, Yes and Later; Yes lands on the positive button, and pressing it
        // gives result 1 to both the field and the listener.
        jni.ShowPlatformDialog("Title", "Quit?", "No", "Yes", "Later", false);
        assertEquals(-1, PlatformDialogManager.instance.result);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, PlatformDialogManager.instance.result);
        assertEquals(List.of(1), heard);
        PlatformDialogManager.instance.resultListener = null;
    }

    @Test
    public void okFollowsLengthAndLineRules() {
        // minLength 2, maxLength 8, 4 characters a line and 2 lines.
        InputDialogState state = input(2, 8, 4, 2, 0);
        // the empty start text is under minLength
        assertFalse(state.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        assertFalse(accepts(state, "a"));
        assertTrue(accepts(state, "ab\ncd"));
        // a final newline is a third line; a line over 4 characters wraps
        assertFalse(accepts(state, "ab\ncd\n"));
        assertTrue(accepts(state, "abcd"));
        // abcde wraps to two lines and passes; in ab plus cdefg the second line needs two, three
        // lines in all, so it fails.
        assertTrue(accepts(state, "abcde"));
        assertFalse(accepts(state, "ab\ncdefg"));

        // The rules read the state's fields at each check, so changing maxLineCount takes effect
        // on the next edit; here eight characters pass on one line though they exceed the
        // 4-character line length.
        state.maxLineCount = 1;
        assertTrue(accepts(state, "abcdefgh"));
        // typing past maxLength cuts the text and keeps the cursor inside it
        state.inputField.setSelection(8);
        state.inputField.getText().append("ij");
        assertEquals("abcdefgh", state.inputField.getText().toString());
        assertEquals(8, state.inputField.getSelectionStart());
        // not while the input method is still composing
        BaseInputConnection.setComposingSpans(state.inputField.getText());
        state.inputField.getText().append("ij");
        assertEquals("abcdefghij", state.inputField.getText().toString());
        assertFalse(state.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
    }

    @Test
    public void okFollowsTheFilterType() {
        // Per filter type index, a text the filter must accept and one it must refuse; type 0
        // accepts anything, including the empty second text, since minLength here is 0. For
        // example type 3 accepts aZ and refuses a1.
        String[][] cases = {
            {"あ!", ""}, {"a b~", "aあ"}, {"a1Z", "a-1"}, {"aZ", "a1"}, {"090-1", "09a"},
            {"abc", "aBc"}, {"ABC", "AbC"}, {"0aF", "0g"},
        };
        InputDialogState state = input(0, 10, 10, 1, 0);
        for (int type = 0; type < cases.length; type++) {
            state.filterType = type;
            assertTrue("type " + type, accepts(state, cases[type][0]));
            assertEquals("type " + type, type == 0, accepts(state, cases[type][1]));
        }
    }

    @Test
    public void backKeyAndCancelButtonGiveTheCancelResult() {
        InputDialogState state = input(0, 10, 10, 1, 0);
        // A back press, down then up, cancels the dialog the same way the cancel button does,
        // giving result 2.
        state.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        state.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(state.dialog.isShowing());
        assertEquals(2, state.result);
        assertFalse(state.pending);

        state = input(0, 10, 10, 1, 0);
        // The cancel button is the positive one, as OK is the negative.
        click(state.dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, state.result);
        assertFalse(state.pending);
    }

    @Test
    public void touchOutsideConfirmsTheInputDialog() {
        InputDialogState state = input(0, 10, 10, 1, 0);
        state.inputField.setText("Taro");
        // A touch outside the dialog confirms rather than cancels, giving result 1 with the typed
        // text.
        state.dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(state.dialog.isShowing());
        assertFalse(state.pending);
        assertEquals(1, state.result);
        assertEquals("Taro", state.text);
    }

    /**
     * Cancels the newest dialog as a back press would and idles so its cancel listener runs.
     */
    private static void cancelLatest() {
        ShadowAlertDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void platformCancelGoesToCancelOrOk() {
        PlatformDialogManager manager = PlatformDialogManager.instance;
        // With the last argument false, cancelling gives 0; with it true, as below, it gives 1.
        jni.ShowPlatformDialog("Title", "Quit?", "No", "Yes", null, false);
        cancelLatest();
        assertEquals(0, manager.result);

        jni.ShowPlatformDialog("Title", "Quit?", "No", "Yes", null, true);
        cancelLatest();
        assertEquals(1, manager.result);

        // a lone button is the only way out, cancelToOk or not
        jni.ShowPlatformDialog("Title", "Done", "OK", null, null, true);
        cancelLatest();
        assertEquals(0, manager.result);
    }
}
