/*
 * Encrypts and decrypts short preference values with AES keyed by a padded string, and on first
 * class load moves the SDK's stored preferences to the format marked by version 2. Values are
 * stored as the hex IV, a dash and the hex AES/GCM ciphertext, while decryptLegacy reads hex
 * AES/ECB data. Helpers pad keys to 16 bytes and convert between bytes and upper-case hex, and
 * sha256Hex derives preference keys. The cipher methods and sha256Hex log failures and return
 * null.
 */
package app.storage;

import android.content.SharedPreferences;

import settings.AppSettings;
import logging.Logger2;
import app.ads.internal.SdkType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class PrefsCrypto {
    // Migrates stored preferences to the current encryption format once
    static {
        // The block runs once, when the class is first loaded; without Valdelix preferences it
        // only logs.
        SharedPreferences pref = AppSettings.getPreferences(SdkType.SDK_VALDELIX);
        if (pref == null) {
            Logger2.log("####### Context is null.");
            new Exception().printStackTrace();
        } else {
            String settingsVersion = pref.getString("49DBDDA1F6D2617B78C7F70DEF494BF6", null);
            // Once version 2 has been committed, this block does nothing on later loads.
            if (!"2".equals(settingsVersion)) {
                String decUdid = null;
                String udid = null;
                if ("2".equals(settingsVersion)) {
                    String key = sha256Hex("userid0519");
                    udid = pref.getString(key, null);
                    if (udid != null) {
                        decUdid = decrypt("userid0519", udid);
                    }
                } else {
                    // The user ID is read from the older key and decrypted with the ECB routine.
                    udid = pref.getString("876293D0801C6FF99A4FC4A4F4C885CD", null);
                    if (udid != null) {
                        decUdid = decryptLegacy("userid0519", udid);
                    }
                }
                SharedPreferences.Editor edit = pref.edit();
                // Every other Valdelix preference is discarded; only the re-encrypted ID and the
                // version marker are written back.
                edit.clear();
                if (decUdid != null) {
                    String key = sha256Hex("userid0519");
                    String enc = encrypt("userid0519", decUdid);
                    edit.putString(key, enc);
                    Logger2.log("####### encryption changed: " + udid + " ==> " + enc);
                }
                edit.putString("49DBDDA1F6D2617B78C7F70DEF494BF6", "2");
                edit.commit();

                pref = AppSettings.getPreferences(SdkType.SDK_ANALYSIS);
                if (pref != null) {
                    String firstBootFlg = pref.getString("AnFirstBoot", null);
                    edit = pref.edit();
                    edit.clear();
                    if (firstBootFlg != null) {
                        // Analysis preferences are also wiped, keeping only the first-boot flag,
                        // which is re-encrypted as 1 under a key derived from its SHA-256 hex.
                        edit.putString("AnFirstBoot", encrypt(sha256Hex("AnFirstBoot"), "1"));
                    }
                    edit.commit();
                }

                // Reward and recommend preferences are cleared only when an ID was carried over;
                // requireNonNull throws if either store is missing.
                if (decUdid != null) {
                    pref = AppSettings.getPreferences(SdkType.SDK_REWARD);
                    Objects.requireNonNull(pref);
                    pref.edit().clear().commit();
                    pref = AppSettings.getPreferences(SdkType.SDK_RECOMMEND);
                    Objects.requireNonNull(pref);
                    pref.edit().clear().commit();
                }
            }
        }
    }

    public static String decryptLegacy(String key, String target) {
        try {
            byte[] raw = padKey(key.getBytes(StandardCharsets.UTF_8));
            byte[] enc = hexToBytes(target);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; the 1 used in encrypt is ENCRYPT_MODE.
            cipher.init(2, skeySpec);
            return new String(cipher.doFinal(enc));
        } catch (Exception e) {
            Logger2.logException(e);
            return null;
        }
    }

    /**
     * Expects IV hex, a dash, then ciphertext hex, as produced by encrypt. A value without a dash,
     * bad hex or a failed GCM tag check is logged and yields null.
     */
    public static String decrypt(String key, String target) {
        String result = null;
        try {
            String[] split = target.split("-", 0);
            byte[] raw = padKey(key.getBytes(StandardCharsets.UTF_8));
            byte[] iv = hexToBytes(split[0]);
            byte[] enc = hexToBytes(split[1]);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(2, skeySpec, ivSpec);
            result = new String(cipher.doFinal(enc));
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return result;
    }

    /**
     * A null target is encrypted as the empty string. The cipher picks the IV at init, so it is
     * read back with getIV and stored in front of the ciphertext; decrypt needs both halves.
     */
    public static String encrypt(String key, String target) {
        try {
            if (target == null) {
                target = "";
            }
            SecretKeySpec skeySpec = new SecretKeySpec(padKey(key.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(1, skeySpec);
            byte[] encData = cipher.doFinal(target.getBytes(StandardCharsets.UTF_8));
            return bytesToHex(cipher.getIV()) + "-" + bytesToHex(encData);
        } catch (Exception e) {
            Logger2.logException(e);
            return null;
        }
    }

    /**
     * Always returns 16 bytes for AES-128: the first 16 key bytes, or the key followed by bytes of
     * value 48 up to 16. For example, abc gives a, b, c and thirteen 48s, and a 64-character hex
     * key keeps only its first 16 characters.
     */
    public static byte[] padKey(byte[] keyData) {
        int i = 0;
        byte[] padKeyData = new byte[16];
        while (i < padKeyData.length) {
            if (keyData.length >= i + 1) {
                padKeyData[i] = keyData[i];
            } else {
                padKeyData[i] = (byte) 48;
            }
            i++;
        }
        return padKeyData;
    }

    public static String sha256Hex(String target) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] data = target.getBytes(StandardCharsets.UTF_8);
            byte[] ret = digest.digest(data);
            result = bytesToHex(ret);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return result;
    }

    public static byte[] hexToBytes(String sHex) {
        // Odd-length input ignores the last character, and a non-hex pair throws
        // NumberFormatException. For example, 3A0F gives {58, 15}.
        byte[] bytes = new byte[(sHex.length() / 2)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.valueOf(sHex.substring(i * 2, (i * 2) + 2), 16).intValue();
        }
        return bytes;
    }

    public static String bytesToHex(byte[] data) {
        String strHex = "0123456789ABCDEF";
        if (data == null) {
            return "";
        }

        // Each byte becomes two upper-case digits from its high and low nibble; masking with 15
        // handles negative bytes, so -1 gives FF. Null input gives an empty string.
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (byte b : data) {
            sb.append(strHex.charAt((b >> 4) & 15));
            sb.append(strHex.charAt(b & 15));
        }
        return sb.toString();
    }
}
