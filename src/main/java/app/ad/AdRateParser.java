/*
 * Reads an ad type and a rate from a JSON object into public fields, returning false only when
 * reading throws.
 */
package app.ad;

import logging.Logger2;
import org.json.JSONObject;

public final class AdRateParser {
    public int adType = 0;
    public double rate = 0.0;

    public final boolean parse(final JSONObject jsonObject) {
        // Absent keys keep the defaults 0 and 0.0, optDouble gives NaN for a non-numeric rate, and
        // a null object ends in the catch with false.
        try {
            if (jsonObject.has("ad_type")) {//Ad Type
                this.adType = jsonObject.optInt("ad_type");
            }
            if (jsonObject.has("rate")) {//Rate
                this.rate = jsonObject.optDouble("rate");
            }
        } catch (Exception e) {
            Logger2.logError(e);
            return false;
        }
        return true;
    }
}
