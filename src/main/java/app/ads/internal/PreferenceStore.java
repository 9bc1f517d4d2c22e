/*
 * Wraps an optional SharedPreferences instance for reading and writing string values, and holds a
 * static counter shared by callers that number request codes. Both accessors do nothing until
 * preferences is assigned.
 */
package app.ads.internal;

import android.content.SharedPreferences;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.HashMap;

/**
 * プリファレンスへの文字列の保存・読み込み
 */
public final class PreferenceStore {

    public PreferenceStore(){
        new HashMap<String, String>();
    }

    //Preference 保存用
    public SharedPreferences preferences = null;
    public final SparseArray entries = new SparseArray();

    public final SparseIntArray intEntries = new SparseIntArray();

    // 動画表示 Activity のリクエストコード採番用
    public static int requestCodeCounter = 30519;
    
    
    /**
     * プリファレンスを読み込む
     */
    public final String getPreference(String key){
        // Until preferences is assigned, a read returns null, the same result as a key that was
        // never stored.
        if(preferences == null){
            return null;
        }
        return preferences.getString(key, null);
    }
    
    
    /**
     * プリファレンスを保存する
     */
    public final void putPreference(String key, String value){
        if(preferences == null){
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously on the calling thread, so the value is on disk when this
        // returns.
        editor.commit();
    }

}
