/*
 * Copies ad model, ad location and ad type from a JSON object into public fields, reading several
 * more keys only to drop their values; returns false when a JSONException ends the read.
 */
package app.ad;

import logging.Logger2;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdSettingsParser {
    public int adModel = 0;
    /**
     * Stays null when the object has no ad_location key.
     */
    public String adLocation = null;
    public int adType = 0;

    public final boolean parse(final JSONObject jsonObject) {
        try {
            if (jsonObject.has("ad_model")) {//Ad Model
                this.adModel = jsonObject.optInt("ad_model");
            }
            if (jsonObject.has("ad_location")) {//Ad Location
                this.adLocation = jsonObject.getString("ad_location");
            }
            if (jsonObject.has("ad_type")) {//Ad Type
                this.adType = jsonObject.optInt("ad_type");
            }
            if (jsonObject.has("last_update")) {//最終更新時刻
                // These values are read and discarded; only the three fields above keep anything
                // from the parse.
                jsonObject.getString("last_update");
            }
            if (jsonObject.has("delete_flg")) {//有効OFF
                jsonObject.optInt("delete_flg");
            }
            if (jsonObject.has("entry_date")) {//登録日付
                jsonObject.getString("entry_date");
            }
            if (jsonObject.has("carrier")) {//キャリア
                jsonObject.getString("carrier");
            }
            if (jsonObject.has("category_id")) {//カテゴリ
                jsonObject.getString("category_id");
            }
            if (jsonObject.has("ad_model_setting_id")) {//広告モード設定ID
                jsonObject.optInt("ad_model_setting_id");
            }
        } catch (JSONException e) {
            // Fields set before the exception keep their new values, so a false result can leave
            // the parser partly filled.
            Logger2.logError(e);
            return false;
        }
        return true;
    }
}
