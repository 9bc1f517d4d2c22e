/*
 * Holds three strings and a count starting at 1; the empty constructor leaves the strings null.
 */
package app.ad;

public final class TextTriple {
	public String first = null;
	public String second = null;
	public String third = null;
	public int count = 1;

	public TextTriple(final String f, final String s, final String t) {
		first = f;
		second = s;
		third = t;
	}

	public TextTriple() {
	}
}
