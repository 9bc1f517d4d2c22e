package jp.obririx.prospia;

/**
 * Optional listener of the platform dialog's result; DialogClickListener calls it as a
 * dialog.DialogResultHandler.
 */
public interface DialogResultListener {
}
