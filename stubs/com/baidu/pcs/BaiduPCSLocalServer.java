/*
 * Part of the stand-in for the Baidu cloud SDK (com.baidu.pcs): an HTTP server on 127.0.0.1 that
 * answers, for the cloud folder of this machine (BaiduPCSClient.localRoot), the URLs the app builds:
 *   .../rest/2.0/pcs/stream?method=download&access_token=T&path=P       the file, with Range support
 *   .../rest/2.0/pcs/thumbnail?method=generate&path=P&quality=Q&width=W&height=H&access_token=T
 *                                                                        the picture fitted into W x H
 * Started through BaiduPCSClient.startLocalServer.
 */
package com.baidu.pcs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

class BaiduPCSLocalServer extends NanoHTTPD {

    BaiduPCSLocalServer(int port) {
        super("127.0.0.1", port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> parms = session.getParms();
        String uri = session.getUri();
        String method = parms.get("method");
        boolean download = uri.endsWith("/rest/2.0/pcs/stream") || uri.endsWith("/rest/2.0/pcs/file");
        boolean thumbnail = uri.endsWith("/rest/2.0/pcs/thumbnail");
        if (!(download && "download".equals(method)) && !(thumbnail && "generate".equals(method))) {
            return error(Response.Status.BAD_REQUEST, "unsupported request");
        }
        if (!BaiduPCSClient.isValidToken(parms.get("access_token"))) {
            return error(Response.Status.UNAUTHORIZED, "access token invalid");
        }
        String cloudPath = BaiduPCSClient.normalize(parms.get("path"));
        if (cloudPath == null) {
            return error(Response.Status.BAD_REQUEST, "bad path");
        }
        File file = BaiduPCSClient.toLocalFile(cloudPath);
        if (!file.isFile()) {
            return error(Response.Status.NOT_FOUND, "no such file");
        }
        try {
            if (thumbnail) {
                return thumbnail(file, parms);
            }
            return download(file, session.getHeaders().get("range"));
        } catch (IOException e) {
            return error(Response.Status.INTERNAL_ERROR, "cannot read file");
        }
    }

    private Response download(File file, String range) throws IOException {
        long length = file.length();
        String mime = mimeOf(file);
        long start = 0;
        long end = length - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring("bytes=".length());
            int comma = spec.indexOf(',');
            if (comma >= 0) {
                spec = spec.substring(0, comma);
            }
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, length - Long.parseLong(spec.substring(1).trim()));
                } else if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash).trim());
                    String last = spec.substring(dash + 1).trim();
                    if (last.length() > 0) {
                        end = Math.min(end, Long.parseLong(last));
                    }
                }
                partial = true;
            } catch (NumberFormatException e) {
                partial = false;
                start = 0;
                end = length - 1;
            }
            if (partial && (start >= length || start > end)) {
                Response r = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                r.addHeader("Content-Range", "bytes */" + length);
                return r;
            }
        }
        InputStream in = new FileInputStream(file);
        long skipped = 0;
        while (skipped < start) {
            long n = in.skip(start - skipped);
            if (n <= 0) {
                break;
            }
            skipped += n;
        }
        long count = end - start + 1;
        Response r = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                mime, in, count);
        r.addHeader("Accept-Ranges", "bytes");
        if (partial) {
            r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        return r;
    }

    /**
     * A picture that fits in width x height (or that cannot be decoded) is sent as it is; a larger
     * one is scaled down to fit and sent as JPEG of the asked quality.
     */
    private Response thumbnail(File file, Map<String, String> parms) throws IOException {
        int width = intParm(parms, "width", 0);
        int height = intParm(parms, "height", 0);
        int quality = Math.max(0, Math.min(100, intParm(parms, "quality", 100)));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (width <= 0 || height <= 0 || bounds.outWidth <= 0 || bounds.outHeight <= 0
                || (bounds.outWidth <= width && bounds.outHeight <= height)) {
            return download(file, null);
        }
        float scale = Math.min((float) width / bounds.outWidth, (float) height / bounds.outHeight);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (bounds.outWidth / (opts.inSampleSize * 2) >= bounds.outWidth * scale
                && bounds.outHeight / (opts.inSampleSize * 2) >= bounds.outHeight * scale) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
        if (bitmap == null) {
            return download(file, null);
        }
        int w = Math.max(1, Math.round(bounds.outWidth * scale));
        int h = Math.max(1, Math.round(bounds.outHeight * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] bytes = out.toByteArray();
        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(bytes), bytes.length);
    }

    private static int intParm(Map<String, String> parms, String name, int def) {
        try {
            return Integer.parseInt(parms.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String mimeOf(File file) {
        String mime = getMimeTypeForFile(file.getName().toLowerCase());
        return mime == null ? "application/octet-stream" : mime;
    }

    /**
     * The error body here holds only error_msg, unlike the public Baidu PCS API, whose error JSON
     * also carries error_code and request_id, so a caller that reads error_code gets nothing from
     * this stub.
     */
    private static Response error(Response.Status status, String message) {
        return newFixedLengthResponse(status, "application/json",
                "{\"error_msg\":\"" + message + "\"}");
    }
}
