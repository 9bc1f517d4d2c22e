/*
 * BannerTask sets BUSY for each request, and closing resets the state to NONE.
 */
package jp.obririx.prospia;

public enum BannerState {
    BANNER_NONE,
    BANNER_BUSY,
    BANNER_OPEND,
    BANNER_OPENFAILED;

    BannerState() {}
}
