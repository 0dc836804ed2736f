/*
 * Percent-encodes the path segments of a URL while keeping scheme and host as they are, and
 * decodes such strings back. Both public methods use replace to swap between + and %20.
 */
package com.ralsadex.familycloud.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class MyURLCode {

    private static String enCodePath(String path) {
        try {
            String[] paths = path.split("/");
            int size = paths.length;
            // A string with fewer than three parts, such as a/b, fails here and null is returned.
            try {
                path = paths[0] + "//" + paths[2];
            } catch (Exception e) {
                MyLog.v("MyURLCode error:" + path + "  cant not URL Encode!!!");
                return null;
            }
            for (int i = 3; i < size; i++) {
                String s = URLEncoder.encode(paths[i], "utf-8");
                path = path + "/" + s;
            }
            return path;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String getEnCode(String strSource) {
        String m_encode = MyURLCode.enCodePath(strSource);
        // URLEncoder writes a space as + and a literal + as %2B, so only spaces become %20. A null
        // argument makes split throw NullPointerException.
        m_encode = replace(m_encode, "+", "%20");
        return m_encode;
    }

    /**
     * Example: a+b+c with + to %20 gives a%20b%20c. Null input returns null, and input without
     * strFrom comes back unchanged.
     */
    private static String replace(String strSource, String strFrom, String strTo) {
        if (strSource == null) {
            return null;
        }
        int i = 0;
        if ((i = strSource.indexOf(strFrom, i)) >= 0) {
            char cSrc[] = strSource.toCharArray();
            char cTo[] = strTo.toCharArray();
            int len = strFrom.length();
            StringBuffer buf = new StringBuffer(cSrc.length);
            buf.append(cSrc, 0, i).append(cTo);
            i += len;
            int j = i;
            while ((i = strSource.indexOf(strFrom, i)) > 0) {
                buf.append(cSrc, j, i - j).append(cTo);
                i += len;
                j = i;
            }
            buf.append(cSrc, j, cSrc.length - j);
            return buf.toString();
        }
        return strSource;
    }

    public static String getDeCode(String strSource) {
        try {
            if (strSource == null) {
                return null;
            }
            // Every %20 becomes +, which URLDecoder turns into a space. A + already present is
            // decoded to a space too.
            strSource = replace(strSource, "%20", "+");
            String m_decode;
            m_decode = URLDecoder.decode(strSource, "utf-8");
            return m_decode;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            MyLog.v("error========================>>>>>>>>>>>>>>>>>>>>");
            return null;
        }
    }

}
