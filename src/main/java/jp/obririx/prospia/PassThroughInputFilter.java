/*
 * Filter returns null, which InputFilter treats as keeping the proposed text unchanged.
 */
package jp.obririx.prospia;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 入力をそのまま受け入れる、何もしない入力フィルタクラス
 *
 */
public final class PassThroughInputFilter implements InputFilter {

	@Override
	public final CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
		return null;
	}
}
