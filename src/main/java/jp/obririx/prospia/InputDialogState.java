/*
 * Holds everything one text-input dialog shares: its widgets, the limits and filter applied to the
 * text, and the outcome the listeners write back.
 */
package jp.obririx.prospia;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

public final class InputDialogState {
    public static InputDialogState instance;
    public AlertDialog dialog=null;
    public EditText inputField=null;
    public BerettaJNI jni = null;
    public String label=null;
    public String message=null;
    public String text=null;
    public int minLength=0;
    public int maxLength=0x100;
    public int maxLineLength = 0x100;
    public int maxLineCount = 1;
    public int filterType = 0;
    public int inputType=InputType.TYPE_CLASS_TEXT;
    public boolean pending=false;
    /**
     * The button and back-key listeners set result and clear pending together, so pending false
     * with result 1 or 2 means the dialog has been answered.
     */
    public int result=0; //0=init,1=positive,2=negative

    public final PassThroughInputFilter inputFilter=new PassThroughInputFilter();
    /**
     * Each helper is built with this instance, so all of them read and write the same fields.
     */
    public final TextLimitWatcher watcher=new TextLimitWatcher(this);
    public final DialogButtonListener cancelListener = new DialogButtonListener(this,0);
    public final DialogButtonListener okListener = new DialogButtonListener(this,1);
    public final BackKeyListener keyListener = new BackKeyListener(this);
    public final DialogShowListener showListener = new DialogShowListener(this);

    public InputDialogState() {
    }

}
