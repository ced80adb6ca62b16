package com.misavex.android;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class Util {

    /**
     * "" for null, else the string trimmed
     */
    public static String stringBlank(String value) {
        return value == null ? "" : value.trim();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * lowercase hex MD5 of the UTF-8 bytes
     */
    public static String md5(String value) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
        // "%032x" keeps leading zeros, so a digest whose top byte is 0 still gives 32 hex digits.
        // Signum 1 keeps the number non-negative.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * the file's text, trimmed
     */
    public static String read(String path) throws Exception {
        InputStream inputStream = new FileInputStream(path);
        try {
            StringBuilder builder = new StringBuilder();
            for (String line : file2List(inputStream)) {
                builder.append(line).append("\n");
            }
            // Every line ends in "\n", and the trim removes the last one. An empty file gives "".
            return stringBlank(builder.toString());
        } finally {
            inputStream.close();
        }
    }

    public static Date string2Date(String value, String pattern) throws Exception {
        return string2Date(value, pattern, TimeZone.getDefault());
    }

    public static Date string2Date(String value, String pattern, TimeZone timeZone) throws Exception {
        // A new SimpleDateFormat on each call, because one instance is not safe to share between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(timeZone);
        return format.parse(value);
    }

    public static String date2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * the stream's lines, UTF-8
     */
    public static ArrayList<String> file2List(InputStream inputStream) throws Exception {
        ArrayList<String> list = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        // readLine drops the line endings. The stream stays open; the caller owns it and closes
        // it.
        while ((line = reader.readLine()) != null) {
            list.add(line);
        }
        return list;
    }

}
