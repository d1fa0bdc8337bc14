/*
 * Stand-in for the company server (not part of the app): its files, in a temp folder. Makes the
 * record sheets (.xls, written with jxl) and the placeholder APK the server hands out, reads the
 * multipart uploads of UploadFile and keeps the uploaded files.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

final class ServerFiles {
    static final String APK_NAME = "app.apk";
    private final Path root;
    private final Path sheets;
    private final Path apk;
    private final Path uploads;

    ServerFiles() throws IOException {
        root = Files.createTempDirectory("company-server");
        sheets = Files.createDirectory(root.resolve("sheet"));
        apk = Files.createDirectory(root.resolve("apk"));
        uploads = Files.createDirectory(root.resolve("upload"));
    }

    /**
     * Writes one .xls per excel row (file name = the last part of its url): the sheet is named
     * after the row, with the template's title and its column heads.
     */
    void makeSheets(JSONArray excel) throws Exception {
        for (Object o : excel) {
            JSONObject row = (JSONObject) o;
            String url = row.getString("url");
            File file = sheets.resolve(url.substring(url.lastIndexOf('/') + 1)).toFile();
            WritableWorkbook book = Workbook.createWorkbook(file);
            try {
                WritableSheet sheet = book.createSheet(row.getString("short_name"), 0);
                sheet.addCell(new Label(0, 0, row.getString("name")));
                JSONArray columns = row.getJSONArray("columns");
                for (int i = 0; i < columns.size(); i++) {
                    sheet.addCell(new Label(i, 1, columns.getString(i)));
                }
                book.write();
            } finally {
                book.close();
            }
        }
    }

    /**
     * (Re)writes the placeholder APK: a zip whose one entry names the version it stands for.
     */
    void makeApk(String version) throws IOException {
        try (OutputStream out = Files.newOutputStream(apk.resolve(APK_NAME));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("version=" + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }

    File sheet(String name) {
        return plainFile(sheets, name);
    }

    File apk(String name) {
        return plainFile(apk, name);
    }

    /**
     * Stores the part named "file" of a multipart/form-data body under the part's file name (its
     * base name). Returns false when the body has no such part.
     */
    boolean storeUpload(String contentType, byte[] body) throws IOException {
        String boundary = boundary(contentType);
        if (boundary == null) {
            return false;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after the delimiter closes the body
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = indexOf(body, next, contentStart);
            if (contentEnd < 0) {
                break;
            }
            String name = param(headers, "name");
            String fileName = param(headers, "filename");
            if ("file".equals(name) && fileName != null) {
                String base = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                if (base.isEmpty() || base.equals(".") || base.equals("..")) {
                    return false;
                }
                Files.write(uploads.resolve(base), Arrays.copyOfRange(body, contentStart, contentEnd));
                return true;
            }
            pos = contentEnd + 2;
        }
        return false;
    }

    /**
     * Names of the stored uploads, sorted.
     */
    List<String> uploadNames() {
        List<String> names = new ArrayList<>();
        File[] list = uploads.toFile().listFiles();
        if (list != null) {
            for (File f : list) {
                names.add(f.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    void delete() throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /**
     * A file directly in dir named by a request; names with path parts are refused (null).
     */
    private static File plainFile(Path dir, String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File file = dir.resolve(name).toFile();
        return file.isFile() ? file : null;
    }

    private static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return null;
    }

    /**
     * A quoted parameter of the part's Content-Disposition header, e.g. filename="a.jpg".
     */
    private static String param(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String part : line.split(";")) {
                String p = part.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1);
                    if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
