/*
 * Two requests handled by BannerTask: ordinal 0 opens, ordinal 1 closes.
 */
package jp.obririx.prospia;

public enum BannerRequest {
    BANNER_OPEN_REQUEST,
    BANNER_CLOSE_REQUEST;

    BannerRequest() {}
}
