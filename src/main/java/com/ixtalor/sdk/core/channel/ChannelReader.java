/*
 * Reads channel data (promote_id, promote_account, version) from the installed APK and keeps it in
 * a singleton built on the first with() call. The constructor finds the APK through the
 * application's source directory and tries up to three sources in order: JSON text inside the APK
 * signing block, a properties entry under META-INF, and the ZIP comment. Each raw text is cut down
 * to its last brace-delimited span and parsed by fromJson. getChannel never returns null and
 * substitutes an empty Channel instead.
 */
package com.ixtalor.sdk.core.channel;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {
 *     "promote_id": "",
 *     "promote_account": "",
 *     "version": ""
 * }
 */
public class ChannelReader {

    /**
     * Set once in the constructor; null when no source produced JSON that fromJson could parse.
     */
    private final Channel channel;

    private ChannelReader() {
        channel = getChannelResult();
    }

    /**
     * Holder class initialization runs the constructor once, on first access, so the APK is read a
     * single time. A failure then, such as an unavailable context, leaves the channel null for the
     * singleton's lifetime.
     */
    public static ChannelReader with() {
        return SingletonHolder.singleton;
    }

    private static class SingletonHolder {
        private final static ChannelReader singleton = new ChannelReader();
    }

    /**
     * Gives a fresh empty Channel on each call when nothing was read.
     */
    public Channel getChannel() {
        return channel != null ? channel : new Channel();
    }

    private Channel getChannelResult() {
        try {
            ApplicationInfo applicationInfo = ApplicationWrapper.context().getApplicationInfo();
            if (applicationInfo == null) {
                LogHelper.d("获取当前APK安装包路径失败：ApplicationInfo = null !");
                return null;
            }
            // sourceDir is the path of the installed base APK.
            return getChannel(new File(applicationInfo.sourceDir));
        } catch (Throwable throwable) {
            LogHelper.d("获取当前APK安装包路径异常：" + throwable.getMessage());
        }
        return null;
    }

    private Channel getChannel(File apk) {
        if (!apk.exists() || !apk.isFile()) {
            LogHelper.d("未读取到当前安装的APK地址!");
            return null;
        }
        try {
            ByteBuffer apkSigningBlock = ApkSigningBlock.getApkSigningBlock(apk);
            LogHelper.d("Apk Signing Block = " + apkSigningBlock);
            // When a signing block exists, its parse result is returned as is, even when null; the
            // other two sources are tried only when no block was found.
            if (apkSigningBlock != null) {
                //V2签名机制
                return fromJson(getChannelByV2(apkSigningBlock));
            }
            //此处尝试从META-INF目录下读取
            String metaInf = getMetaInfDirFileContent(apk);
            LogHelper.d("META-INF目录下读取到的信息：" + metaInf);
            Channel channel = fromJson(metaInf);
            // The META-INF result counts only with a non-empty channel id other than "0";
            // otherwise reading falls through to the ZIP comment.
            if (channel != null) {
                if (TextHelper.isNotEmpty(channel.getChannelId())) {
                    if (!channel.getChannelId().equalsIgnoreCase("0")) {
                        return channel;
                    }
                }
            }
            //上面均未读到时，从APK注释区读取
            String zipComment = getChannelByV1(apk);
            LogHelper.d("APK注释区读取到的信息：" + zipComment);
            return fromJson(zipComment);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private String getMetaInfDirFileContent(File apk) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apk);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Matches only a non-empty entry named META-INF/sdk_package.properties, ignoring
                // case. An entry with an unknown size (-1) is skipped too, and the first match
                // wins.
                if (entry.getSize() <= 0 || !(entry.getName().equalsIgnoreCase("META-INF/sdk_package.properties"))) {
                    continue;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // Lines are joined with no separator, so JSON spread over several lines still
                // parses as one string.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                reader.close();
                return stringBuilder.toString();
            }
        } catch (IOException e) {
            LogHelper.d("获取META-INF目录下文件信息异常" + e.getMessage());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty string is returned when the entry is absent or reading fails; fromJson then
        // hits a JSONException and yields null.
        return "";
    }

    private String getChannelByV1(File file) {
        LogHelper.d("开始读取APK注释区写入的渠道信息");
        try {
            ZipFile zipFile = new ZipFile(file, ZipFile.OPEN_READ);
            try {
                String comment = zipFile.getComment();
                //去除多余信息
                int commentLastIndex = TextUtils.isEmpty(comment) ? -1 : comment.lastIndexOf("{");
                if (commentLastIndex == -1) {
                    return "";
                }
                comment = comment.substring(commentLastIndex).trim();
                int lastBracketIndex = TextUtils.isEmpty(comment) ? -1 : comment.lastIndexOf("}");
                if (lastBracketIndex == -1) {
                    return comment;
                }
                return comment.substring(0, lastBracketIndex + 1);
            } finally {
                zipFile.close();
            }
        } catch (Exception ex) {
            System.out.println("APK : " + file.getAbsolutePath() + " not have channel info from Zip Comment");
        }
        return "";
    }

    private String getChannelByV2(ByteBuffer buffer) {
        LogHelper.d("开始读取APK签名块写入的渠道信息");
        if (buffer != null) {
            try {
                // The whole block, binary size fields and other entries included, is decoded as
                // UTF-8. Only the span from the last "{" survives, so the channel JSON has to be
                // the last brace-delimited text in the block.
                String str = new String(buffer.array(), StandardCharsets.UTF_8);

                int strLastIndex = !TextUtils.isEmpty(str) ? str.lastIndexOf("{") : -1;
                if (strLastIndex == -1) {
                    return "";
                }
                str = str.substring(strLastIndex).trim();
                int lastBracketIndex = TextUtils.isEmpty(str) ? -1 : str.lastIndexOf("}");
                if (lastBracketIndex == -1) {
                    return str;
                }
                return str.substring(0, lastBracketIndex + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private Channel fromJson(String json) {
        LogHelper.d("渠道信息：" + json);
        try {
            // optString returns "" for an absent promote_id or promote_account, but getString
            // makes version required. A missing version throws JSONException, and the result is
            // null.
            JSONObject jsonObject = new JSONObject(json);
            String promoteId = jsonObject.optString("promote_id");
            String promoteAccount = jsonObject.optString("promote_account");
            String version = jsonObject.getString("version");
            Channel channel = new Channel(promoteId, promoteAccount, version);
            System.out.println(channel);
            return channel;
        } catch (JSONException jsonException) {
            LogHelper.d("解析渠道信息异常：" + jsonException.getMessage());
        }
        return null;
    }
}
