/*
 * Reads an installed package's signing certificates through PackageManager and turns them into hex
 * digest strings. getSingInfo and JavaValidateSign both use only the first signature. getSingInfo
 * hashes the certificate bytes and returns uppercase hex, while JavaValidateSign MD5-hashes the
 * toCharsString text and compares lowercase hex, so for the same certificate the two yield
 * different strings.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SignUtils {

    /**
     * These values go straight to MessageDigest.getInstance; getSingInfo accepts only these exact
     * strings.
     */
    public static final String MD5 = "MD5";
    public static final String SHA1 = "SHA1";
    public static final String SHA256 = "SHA256";
    static String TAG = "AppSigning";

    /**
     * 获取应用签名
     * @param context       上下文
     * @param pkgName       包名
     * @param type          加密类型
     * @return  对应包名和加密类型的签名字符串 默认为"error!"
     */
    public static String getSingInfo(Context context, String pkgName, String type) {
        // Stays "error!" for an unrecognized type, and also when the package is missing (null
        // array) or has no signatures, since the resulting exception is caught below.
        String res = "error!";
        try {
            Signature[] signs = getSignatures(context, pkgName);
            Log.e(TAG, "signs =  " + Arrays.asList(signs));
            Signature sign = signs[0];

            if (MD5.equals(type)) {
                res = getSignatureString(sign, MD5);
            } else if (SHA1.equals(type)) {
                res = getSignatureString(sign, SHA1);
            } else if (SHA256.equals(type)) {
                res = getSignatureString(sign, SHA256);
            }

            Log.e("sig123", "signs =  " + res);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 根据 包名 检索签名，找不到包时返回 null
     */
    public static Signature[] getSignatures(Context context, String packageName) {
        // Returns null when the package name is not installed.
        Signature[] signatures = null;
        try {
            PackageInfo packInfo = context.getPackageManager()
                    .getPackageInfo(
                            packageName,
                            PackageManager.GET_SIGNATURES);
            signatures = packInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return signatures ;
    }

    /**
     * 根据 签名和加密类型 得到签名字符串
     * @param sig           签名
     * @param type          加密类型  MD5 SHA1 SHA256
     */
    public static String getSignatureString(Signature sig, String type) {
        // The hashed input is the certificate's encoded bytes.
        byte[] hexBytes = sig.toByteArray();
        String fingerprint = "error!";
        try {
            StringBuffer tmpBuf = new StringBuffer();
            // An unsupported algorithm name throws here and the method returns "error!".
            MessageDigest digest = MessageDigest.getInstance(type);
            if (digest != null) {
                digest.reset();
                digest.update(hexBytes);
                byte[] tmp = digest.digest();

                // Each byte becomes two hex digits, e.g. 0x0A gives "a", which is padded to "0a"
                // and later uppercased to "0A"; MD5 yields 32 characters, SHA1 40 and SHA256 64.
                for (int i = 0; i < tmp.length; i++) {
                    if (Integer.toHexString(0xFF & tmp[i]).length() == 1) {
                        tmpBuf.append("0");
                        tmpBuf.append(Integer.toHexString(0xFF & tmp[i]));
                    } else {
                        tmpBuf.append(Integer.toHexString(0xFF & tmp[i]));
                    }
                }
                fingerprint = tmpBuf.toString().toUpperCase();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fingerprint;

    }

    /**
     * 传入签名字符串 验证
     */
    public static boolean JavaValidateSign(Context context,String sign)
    {
        // Checks the app's own first signature. sign must be the lowercase 32-character MD5 hex of
        // the certificate's toCharsString text, since equals is case-sensitive.
        try {
            Signature[] signs = context.getPackageManager().getPackageInfo(context.getPackageName(),

                    PackageManager.GET_SIGNATURES).signatures;

            Signature sig = signs[0];

            String signName = sig.toCharsString();
            signName =md5(signName);
            Log.i("sig123",signName);
            if (signName.equals(sign))
            {
                return true;
            }
        }catch (PackageManager.NameNotFoundException exception)
        {
            exception.printStackTrace();
        }
        return false;
    }

    
    /**
     * Hashes the UTF-8 bytes of string and returns lowercase hex padded to two digits per byte,
     * e.g. byte 0x05 becomes "05", so the result is always 32 characters.
     */
    public static String md5(String string){
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10) hex.append("0");
                hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

}
