/*
 * Reads ad model and status from a JSON object into public fields, reading the other keys only to
 * drop their values; returns false when a JSONException ends the read.
 */
package app.ad;

import logging.Logger2;
import org.json.JSONException;
import org.json.JSONObject;

public final class MngSettingsParser {
    public int adModel = 0;
    public int status = 0;

    public final boolean parse(final JSONObject jsonObject) {
        try {
            if (jsonObject.has("entry_date")) {//登録日付
                jsonObject.getString("entry_date");
            }
            if (jsonObject.has("category_id")) {//カテゴリ
                jsonObject.getString("category_id");
            }
            if (jsonObject.has("last_update")) {//最終更新時刻
                jsonObject.getString("last_update");
            }
            if (jsonObject.has("delete_flg")) {//有効OFF
                jsonObject.optInt("delete_flg");
            }
            if (jsonObject.has("ad_model")) {//広告モデル
                // A missing ad_model or status key leaves 0, and optInt also gives 0 for a value
                // it cannot read as a number.
                this.adModel = jsonObject.optInt("ad_model");
            }
            if (jsonObject.has("mng_id")) {//管理ID
                jsonObject.optInt("mng_id");
            }
            if (jsonObject.has("status")) {//ステータス status
                this.status = jsonObject.optInt("status");
            }

        } catch (JSONException e) {
            Logger2.logError(e);
            return false;
        }
        return true;
    }
}
