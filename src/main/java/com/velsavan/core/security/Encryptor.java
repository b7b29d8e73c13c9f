/*
 * Builds hybrid-encrypted JSON envelopes and opens them again. Each message gets a fresh random
 * AES key: the body is AES-encrypted, the key is RSA-encrypted with the public key, and a CRC32
 * over both ciphertexts guards against corruption. Decryption checks the CRC first, then recovers
 * the key with the private key and decrypts the body. Both directions go through one Encrypt
 * helper built from the key pair.
 */
package com.velsavan.core.security;

import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * 加密工具
 */
public class Encryptor {
    private static final String TAG = "ZEN:Encryptor ->";
    private final SecureRandom  random = new SecureRandom();
    /**
     * Null when the constructor's Encrypt setup threw; both public methods check this and return
     * "{}".
     */
    private final Encrypt encryptor;

    /**
     * 构造函数
     *
     * @param publicKey 公钥
     * @param privateKey 私钥
     * @param rsaPaddingType rsa填补方式
     */
    public Encryptor(
            PublicKey publicKey, PrivateKey privateKey,
            String rsaPaddingType) {
        Encrypt encryptor = null;
        try {
            encryptor = new Encrypt(publicKey, privateKey, rsaPaddingType);
        } catch (Exception e) {
            LogTool.e(TAG, e.getMessage());
        }
        this.encryptor = encryptor;
    }

    /**
     * 加密内容
     *
     * @param content 明文
     * @return jsonObject字符串, 即{content: xxx, key: xxx, crc: xxx}, 其中的数据经过了base64编码
     */
    public String encryptContent(String content) {
        if (null == encryptor) {
            LogTool.e(TAG, "encryptContent, return empty, invalid encryptor");
            return "{}";
        }

        JsonObject jsonObject = new JsonObject();
        // A new 16-byte AES key per call, so each message is encrypted under its own key.
        byte[] aesKeyArray = new byte[16];
        random.nextBytes(aesKeyArray);
        byte[] byteContent = encryptor.aesEncrypt(aesKeyArray, content.getBytes());
        byte[] byteKey = encryptor.rsaPublicEncrypt(aesKeyArray);

        // 数据crc校验
        Checksum checksumCrc32 = new CRC32();
        // Content bytes go in before key bytes; decryptJsonObject must feed the CRC in this same
        // order or the check fails.
        checksumCrc32.update(byteContent);
        checksumCrc32.update(byteKey);
        long crc = checksumCrc32.getValue();

        jsonObject.addProperty("content", Base64.encodeToString(byteContent, Base64.DEFAULT));
        jsonObject.addProperty("key", Base64.encodeToString(byteKey, Base64.DEFAULT));
        // CRC32 yields a value from 0 to 4294967295, stored as a JSON number.
        jsonObject.addProperty("crc", crc);

        return jsonObject.toString();
    }

    /**
     * 解密{@link #encryptContent(String)}生成的密文
     *
     * @param object jsonObject, 即{content: xxx, key: xxx, crc: xxx}, 其中的数据经过了base64编码
     * @return 明文
     */
    public String decryptJsonObject(JsonObject object) {
        if (null == encryptor) {
            LogTool.e(TAG, "decryptJsonObject, return empty, invalid encryptor");
            return "{}";
        }

        try {
            // A missing field skips decryption and falls through to return null.
            if (object.has("content") && object.has("crc") && object.has("key")) {
                String content = object.get("content").getAsString();
                String key = object.get("key").getAsString();
                byte[] byteContent = Base64.decode(content, Base64.DEFAULT);
                byte[] byteKey = Base64.decode(key, Base64.DEFAULT);

                // 校验报文的正确性
                Checksum checksumCrc32 = new CRC32();
                checksumCrc32.update(byteContent);
                checksumCrc32.update(byteKey);
                long crcValue = checksumCrc32.getValue();
                // A mismatch returns null before any RSA or AES work.
                if (crcValue != object.get("crc").getAsLong()) {
                    Log.i(TAG, "CRC check failed!");
                    return null;
                }

                // Reverses the encryption: RSA recovers the AES key, which then decrypts the body,
                // and the resulting bytes are read as UTF-8.
                byte[] aesKeyArray = encryptor.rsaPrivateDecrypt(byteKey);
                byte[] plainText = encryptor.aesDecrypt(aesKeyArray, byteContent);
                return new String(plainText, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e(TAG, "Failed to decrypt json object:" + object.toString());
        }

        return null;
    }
}
