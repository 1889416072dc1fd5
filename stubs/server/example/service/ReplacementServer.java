/*
 * Stands in for the app's web service, which cannot be had: the API at https://service.example/api/ that
 * com.qs.utilities.Service calls, and the media hosts the app loads stored files from (stubs/hosts points them all
 * at 127.0.0.1). Java 17 and the JDK only: HTTPS on 127.0.0.1:443 with stubs/server.p12. Users, patients,
 * examinations, categories and images live in memory; uploaded files go to a fresh data folder each start and are
 * served by plain GET at the relative path returned; news and score tables come from stubs/server/seed.txt. Every
 * API answer is HTTP 200 with {"statusCode", "message", "data"}. Started by the tests, or by main (from the project
 * folder).
 */
package example.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ReplacementServer implements HttpHandler {

    private static final Path SEED = Paths.get("stubs", "server");
    private static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();
    private static final String NOT_FOUND = "Không tìm thấy dữ liệu";

    // JSON keys of each record in the app's order; "#" marks a number. The *_EDIT lists are what a request may set.
    private static final String PATIENT = "#MaBenhNhan TenBenhNhan NgaySinh #GioiTinh DiaChi SoDienThoai ChieuCao CanNang"
            + " TienSu ThuocDangDung DiUng BenhSu BenhSuAudioUrl #TieuBieu SoGiuong #NgayVaoKham NgayVaoKhamDate"
            + " #NgayKhamLai NgayKhamLaiDate created_at updated_at #userId";
    private static final String PATIENT_EDIT = "TenBenhNhan NgaySinh #GioiTinh DiaChi SoDienThoai ChieuCao CanNang TienSu"
            + " ThuocDangDung DiUng BenhSu #TieuBieu SoGiuong #NgayVaoKham #NgayKhamLai";
    private static final String KHAM_BENH = "#MaKhamBenh #MaBenhNhan #NgayKham NgayKhamDate Note NoteAudioUrl Type created_at updated_at";
    private static final String KHAM_BENH_EDIT = "#MaBenhNhan #NgayKham Note Type";
    private static final String CATEGORY = "#MaCategory TenCategory #MaBenhNhan Tab ImageId AndroidKey IOSKey created_at updated_at";
    private static final String CATEGORY_EDIT = "TenCategory #MaBenhNhan Tab ImageId AndroidKey IOSKey";
    private static final String HINH_ANH = "#MaHinhAnh #MaCategory #MaBenhNhan #NgayThucHien NgayThucHienDate Note ImageUrl created_at updated_at";
    private static final String HINH_ANH_EDIT = "#MaCategory #NgayThucHien Note";
    private static final String SYNC_CATEGORY = "maCategory tenCategory maBenhNhan tab imageId androidKey iOSKey";

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path data = Files.createTempDirectory("icu-server");
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, String[]> passwords = new HashMap<>();
    private final Map<Long, Map<String, Object>> users = new TreeMap<>(), patients = new TreeMap<>(),
            khamBenhs = new TreeMap<>(), categories = new TreeMap<>(), hinhAnhs = new TreeMap<>();
    private final List<Map<String, Object>> news = new ArrayList<>(), scores = new ArrayList<>();
    private long userIds, patientIds, khamBenhIds, categoryIds, hinhAnhIds, fileIds;

    private static class Fail extends Exception {
        Fail(String message) {
            super(message);
        }
    }

    private record Part(String fileName, byte[] bytes) {
    }

    /** One request: query and body fields together, file parts apart, and the user of the token. */
    private class Req {
        final Map<String, String> f = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        final String method, token;
        final Long user;

        Req(HttpExchange ex) throws IOException {
            form(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type.startsWith("multipart/")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]*).*", "$1"));
            } else if (type.contains("x-www-form-urlencoded")) {
                form(new String(body, UTF_8));
            }
            method = "PUT".equalsIgnoreCase(f.remove("_method")) ? "PUT" : ex.getRequestMethod();
            token = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            user = tokens.get(token);
        }

        private void form(String s) {
            if (s == null) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) f.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] b = new byte[body.length + 2], delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
            b[0] = '\r';
            b[1] = '\n';
            System.arraycopy(body, 0, b, 2, body.length);
            for (int at = indexOf(b, delimiter, 0); at >= 0; ) {
                int start = at + delimiter.length;
                if (start + 1 >= b.length || b[start] == '-') break;
                int head = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), start), next = indexOf(b, delimiter, head + 4);
                if (head < 0 || next < 0) break;
                String headers = new String(b, start, head - start, UTF_8);
                String name = group(headers, "[; ]name=\"([^\"]*)\""), fileName = group(headers, "filename=\"([^\"]*)\"");
                byte[] content = Arrays.copyOfRange(b, head + 4, next);
                if (fileName == null) f.put(name, new String(content, UTF_8));
                else files.put(name, new Part(fileName, content));
                at = next;
            }
        }
    }

    public static ReplacementServer start() throws Exception {
        return new ReplacementServer();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Listening on https://127.0.0.1:443/");
    }

    private ReplacementServer() throws Exception {
        for (String line : Files.readAllLines(SEED.resolve("seed.txt"))) {
            String[] c = line.split("\\s*\\|\\s*");
            if (c[0].equals("news")) {
                news.add(map("id", num(c[1]), "name", c[2], "description", c[3], "image", c[4], "created_at", c[5]));
            } else if (c[0].equals("score")) {
                scores.add(map("id", num(c[1]), "name", c[2], "image", c[3]));
            }
        }
        try (Stream<Path> seedFiles = Files.walk(SEED.resolve("upload"))) {
            for (Path p : (Iterable<Path>) seedFiles::iterator) Files.copy(p, data.resolve(SEED.relativize(p).toString()));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "server.p12"))) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.setExecutor(executor);
        server.start();
    }

    /** Stops listening and removes the data folder. */
    public void stop() throws IOException {
        server.stop(0);
        executor.shutdownNow();
        try (Stream<Path> all = Files.walk(data)) {
            all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (!path.startsWith("api/")) {
                Path file = data.resolve(path);
                if (!Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
                } else {
                    String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
                    send(ex, 200, ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg"
                            : "application/octet-stream", Files.readAllBytes(file));
                }
                return;
            }
            Map<String, Object> answer;
            try {
                answer = route(new Req(ex), path.substring(4).split("/"));
            } catch (Fail fail) {
                answer = envelope(false, fail.getMessage(), null);
            }
            send(ex, 200, "application/json; charset=UTF-8", json(answer, new StringBuilder()).toString().getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> route(Req r, String[] s) throws Exception {
        String a = s[0], b = s.length > 1 ? s[1] : "", c = s.length > 2 ? s[2] : "";
        if (a.equals("news") || a.equals("scores")) {
            List<Map<String, Object>> list = a.equals("news") ? news : scores;
            if (b.isEmpty()) return ok(page(list, r));
            for (Map<String, Object> item : list) if (String.valueOf(item.get("id")).equals(b)) return ok(item);
            throw new Fail(NOT_FOUND);
        }
        if (a.equals("auth")) return auth(r, b, c);
        if (r.user == null) throw new Fail("Unauthenticated");
        if (a.equals("benhnhan") && b.equals("deleteFileBenhNhan")) {
            Map<String, Object> p = patients.get(num(c));
            if (p == null) throw new Fail(NOT_FOUND);
            deleteFile(p, "BenhSuAudioUrl");
            return ok(touch(p));
        }
        if (a.equals("benhnhan")) return benhNhan(r, b);
        if (a.equals("search-benhnhan")) {
            String keyword = fold(r.f.get("txtkeyword"));
            return ok(page(mine(r, p -> fold(p.get("TenBenhNhan")).contains(keyword)), r));
        }
        if (a.equals("khambenh")) return khamBenh(r, b, c);
        if (a.equals("category")) return category(r, b, c);
        throw new Fail(NOT_FOUND);
    }

    private Map<String, Object> auth(Req r, String b, String c) throws Exception {
        Map<String, Object> u = null;
        for (Map<String, Object> user : users.values()) if (user.get("email").toString().equalsIgnoreCase(r.f.get("email"))) u = user;
        switch (b) {
            case "register":
                if (u != null) throw new Fail("Email đã được đăng ký");
                long id = ++userIds;
                users.put(id, map("id", id, "name", r.f.get("name"), "email", r.f.get("email"), "phone", r.f.get("phone"),
                        "address", "", "type", r.f.get("type"), "chuyenkhoa", r.f.getOrDefault("chuyenkhoa", ""), "avatar", null));
                passwords.put(id, new String[]{r.f.get("password"), null});
                return envelope(true, "Đăng ký thành công", id);
            case "login":
                String[] password = u == null ? new String[0] : passwords.get((Long) u.get("id"));
                if (empty(r.f.get("password")) || !Arrays.asList(password).contains(r.f.get("password"))) throw new Fail("Email hoặc mật khẩu không đúng");
                String token = UUID.randomUUID().toString();
                tokens.put(token, (Long) u.get("id"));
                return ok(withToken(u, token));
            case "logoutApi":
                tokens.remove(r.token);
                return ok(null);
            case "resetPasswordEmail":
                if (u == null) throw new Fail("Email không tồn tại");
                String temporary = UUID.randomUUID().toString().substring(0, 8);
                passwords.get((Long) u.get("id"))[1] = temporary;
                // No mail server: the message goes to an outbox file in the data folder.
                Files.writeString(data.resolve("outbox.txt"), "To: " + u.get("email") + "\nMật khẩu tạm thời: " + temporary + "\n\n",
                        UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return ok(1);
        }
        u = users.get(num(c));
        if (u == null || !u.get("id").equals(r.user)) throw new Fail("Unauthenticated");
        switch (b) {
            case "updatePasswordReset":
                String[] password = passwords.get(r.user);
                if (empty(r.f.get("old_password")) || !Arrays.asList(password).contains(r.f.get("old_password"))
                        || empty(r.f.get("new_password"))) {
                    throw new Fail("Mật khẩu cũ không đúng");
                }
                password[0] = r.f.get("new_password");
                password[1] = null;
                return envelope(true, "Đổi mật khẩu thành công", null);
            case "updateProfile":
                for (String k : new String[]{"name", "email", "address", "phone", "chuyenkhoa"}) {
                    if (r.f.containsKey(k)) u.put(k, r.f.get(k));
                }
                return ok(withToken(u, r.token));
            case "uploadAvatar":
                Part avatar = r.files.get("avatar");
                if (avatar == null) throw new Fail("Thiếu ảnh đại diện");
                String rel = "upload/avatar/" + r.user + ".jpg";
                Files.createDirectories(data.resolve(rel).getParent());
                Files.write(data.resolve(rel), avatar.bytes());
                u.put("avatar", rel);
                return ok(withToken(u, r.token));
        }
        throw new Fail(NOT_FOUND);
    }

    private Map<String, Object> benhNhan(Req r, String b) throws Exception {
        if (b.isEmpty() && r.method.equals("GET")) {
            boolean next = "1".equals(r.f.get("NgayKhamLaiDate")), typical = "1".equals(r.f.get("TieuBieu"));
            String name = fold(r.f.get("TenBenhNhan"));
            List<Map<String, Object>> rows = mine(r, p -> (!typical || num(p.get("TieuBieu")) == 1)
                    && (!next || num(p.get("NgayKhamLai")) > 0) && fold(p.get("TenBenhNhan")).contains(name));
            if (next) rows.sort(Comparator.comparing(p -> num(p.get("NgayKhamLai"))));
            return ok(page(rows, r));
        }
        if (b.isEmpty()) {
            Map<String, Object> p = record(PATIENT);
            p.put("TieuBieu", 1L);
            apply(p, r, PATIENT_EDIT);
            if (empty((String) p.get("TenBenhNhan"))) throw new Fail("Tên bệnh nhân không được để trống");
            long id = ++patientIds;
            p.put("MaBenhNhan", id);
            p.put("userId", r.user);
            saveFile(p, "BenhSuAudioUrl", r, "upload/benhnhan/" + id);
            patients.put(id, touch(p));
            if (!r.f.containsKey("Categories")) return envelope(true, "Thêm bệnh nhân thành công", id);
            // The sync of old local rows: each category is created under the new patient and echoed with its new id.
            List<Object> echoed = new ArrayList<>();
            Object sent = empty(r.f.get("Categories")) ? List.of() : read(r.f.get("Categories"), new int[1]);
            for (Object item : (List<?>) sent) {
                Map<?, ?> in = (Map<?, ?>) item;
                Map<String, Object> category = record(CATEGORY), echo = new LinkedHashMap<>();
                String[] from = SYNC_CATEGORY.split(" "), to = CATEGORY.replace("#", "").split(" ");
                for (int i = 0; i < from.length; i++) {
                    echo.put(from[i], in.get(from[i]));
                    if (i != 0 && i != 2) category.put(to[i], in.get(from[i]) == null ? null : in.get(from[i]).toString());
                }
                category.put("MaBenhNhan", id);
                category.put("MaCategory", ++categoryIds);
                categories.put(categoryIds, touch(category));
                echo.put("newMaCategory", categoryIds);
                echoed.add(echo);
            }
            return envelope(true, "Thêm bệnh nhân thành công", map("id", id, "categories", echoed));
        }
        Map<String, Object> p = patients.get(num(b));
        if (p == null || !p.get("userId").equals(r.user)) throw new Fail(r.method.equals("DELETE") ? "DELETE_FAILS" : NOT_FOUND);
        if (r.method.equals("DELETE")) {
            long id = num(b);
            deleteHinhAnhs(h -> num(h.get("MaBenhNhan")) == id);
            categories.values().removeIf(category -> num(category.get("MaBenhNhan")) == id);
            for (Iterator<Map<String, Object>> it = khamBenhs.values().iterator(); it.hasNext(); ) {
                Map<String, Object> k = it.next();
                if (num(k.get("MaBenhNhan")) == id) {
                    deleteFile(k, "NoteAudioUrl");
                    it.remove();
                }
            }
            deleteFile(patients.remove(id), "BenhSuAudioUrl");
            return envelope(true, "Đã xóa bệnh nhân", id);
        }
        // POST with _method=PUT updates; a bare POST shows the patient.
        if (r.method.equals("PUT")) {
            apply(p, r, PATIENT_EDIT);
            saveFile(p, "BenhSuAudioUrl", r, "upload/benhnhan/" + b);
            touch(p);
        }
        return ok(p);
    }

    private Map<String, Object> khamBenh(Req r, String b, String c) throws Exception {
        if (b.equals("khamBenhBenhNhan")) {
            Object patient = patient(r, r.f.get("MaBenhNhan")).get("MaBenhNhan");
            List<Map<String, Object>> rows = khamBenhs.values().stream().filter(k -> k.get("MaBenhNhan").equals(patient))
                    .sorted(Comparator.comparing((Map<String, Object> k) -> num(k.get("NgayKham"))).reversed()).collect(Collectors.toList());
            return ok(page(rows, r));
        }
        if (r.f.containsKey("MaBenhNhan")) patient(r, r.f.get("MaBenhNhan"));
        Map<String, Object> k;
        if (b.isEmpty()) {
            k = record(KHAM_BENH);
            patient(r, r.f.get("MaBenhNhan"));
            k.put("MaKhamBenh", ++khamBenhIds);
            khamBenhs.put(khamBenhIds, k);
        } else {
            k = khamBenhs.get(num(b.equals("deleteFileKhamBenh") ? c : b));
            if (k == null) throw new Fail(NOT_FOUND);
            patient(r, k.get("MaBenhNhan"));
        }
        Object id = k.get("MaKhamBenh");
        if (b.equals("deleteFileKhamBenh")) {
            deleteFile(k, "NoteAudioUrl");
            touch(k);
            return envelope(true, "Đã xóa file ghi âm", id);
        }
        if (r.method.equals("GET")) return ok(k);
        if (r.method.equals("DELETE")) {
            deleteFile(khamBenhs.remove(num(id)), "NoteAudioUrl");
            return envelope(true, "Đã xóa", id);
        }
        apply(k, r, KHAM_BENH_EDIT);
        if (num(k.get("NgayKham")) == 0) k.put("NgayKham", System.currentTimeMillis());
        if (!"TYPE_CHUANDOAN".equals(k.get("Type"))) k.put("Type", "TYPE_KHAM");
        saveFile(k, "NoteAudioUrl", r, "upload/khambenh/" + id);
        touch(k);
        return b.isEmpty() ? ok(id) : envelope(true, "Cập nhật thành công", null);
    }

    private Map<String, Object> category(Req r, String b, String c) throws Exception {
        if (b.isEmpty()) {
            patient(r, r.f.get("MaBenhNhan"));
            Map<String, Object> category = record(CATEGORY);
            apply(category, r, CATEGORY_EDIT);
            if (empty((String) category.get("TenCategory"))) throw new Fail("Tên danh mục không được để trống");
            category.put("MaCategory", ++categoryIds);
            categories.put(categoryIds, touch(category));
            return ok(categoryIds);
        }
        if (b.equals("deleteCategoryBenhNhan")) {
            Map<String, Object> category = categories.get(num(c));
            if (category == null) throw new Fail(NOT_FOUND);
            patient(r, category.get("MaBenhNhan"));
            deleteHinhAnhs(h -> h.get("MaCategory").equals(category.get("MaCategory")));
            categories.remove(num(c));
            return ok(category.get("MaCategory"));
        }
        Object patient = patient(r, c).get("MaBenhNhan");
        if (b.equals("listCategoryBenhNhan")) {
            String tab = r.f.get("Tab");
            long limit = num(r.f.get("limit"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> category : categories.values()) {
                if (!category.get("MaBenhNhan").equals(patient) || !(empty(tab) || tab.equals(category.get("Tab")))
                        || (limit > 0 && rows.size() >= limit)) continue;
                Map<String, Object> row = new LinkedHashMap<>(category);
                row.put("hinhanhAs", hinhAnhs.values().stream().filter(h -> h.get("MaCategory").equals(category.get("MaCategory")))
                        .collect(Collectors.toList()));
                rows.add(row);
            }
            return ok(rows);
        }
        if (b.equals("imageCategoryBenhNhan")) {
            Map<String, Object> category = categories.get(num(r.f.get("MaCategory")));
            if (category == null || !category.get("MaBenhNhan").equals(patient)) throw new Fail(NOT_FOUND);
            if (!r.files.containsKey("ImageUrl")) throw new Fail("Thiếu file ảnh");
            Map<String, Object> h = record(HINH_ANH);
            apply(h, r, HINH_ANH_EDIT);
            h.put("MaBenhNhan", patient);
            h.put("MaHinhAnh", ++hinhAnhIds);
            if (num(h.get("NgayThucHien")) == 0) h.put("NgayThucHien", System.currentTimeMillis());
            saveFile(h, "ImageUrl", r, "upload/hinhanh/" + patient + "/" + h.get("MaCategory"));
            hinhAnhs.put(hinhAnhIds, touch(h));
            return ok(hinhAnhIds);
        }
        if (b.equals("deleteImageCategoryBenhNhan")) {
            long maCategory = num(r.f.get("MaCategory"));
            String image = r.f.get("MaHinhAnh");
            return ok(deleteHinhAnhs(h -> h.get("MaBenhNhan").equals(patient) && num(h.get("MaCategory")) == maCategory
                    && (image == null || num(h.get("MaHinhAnh")) == num(image))));
        }
        throw new Fail(NOT_FOUND);
    }

    /** The patient of that id when it belongs to the token's user. */
    private Map<String, Object> patient(Req r, Object id) throws Fail {
        Map<String, Object> p = patients.get(num(id));
        if (p == null || !p.get("userId").equals(r.user)) throw new Fail(NOT_FOUND);
        return p;
    }

    /** The token user's patients that pass the filter, newest first. */
    private List<Map<String, Object>> mine(Req r, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : patients.values()) if (p.get("userId").equals(r.user) && filter.test(p)) rows.add(0, p);
        return rows;
    }

    private int deleteHinhAnhs(Predicate<Map<String, Object>> which) {
        int count = 0;
        for (Iterator<Map<String, Object>> it = hinhAnhs.values().iterator(); it.hasNext(); ) {
            Map<String, Object> h = it.next();
            if (which.test(h)) {
                deleteFile(h, "ImageUrl");
                it.remove();
                count++;
            }
        }
        return count;
    }

    /** A file part replaces the stored file; the text "null" or "" clears it; any other text keeps it. */
    private void saveFile(Map<String, Object> rec, String key, Req r, String folder) throws IOException {
        Part part = r.files.get(key);
        if (part == null && !empty(r.f.get(key))) return;
        if (part == null && !r.f.containsKey(key)) return;
        deleteFile(rec, key);
        if (part == null) return;
        String name = part.fileName();
        String rel = folder + "/" + (++fileIds) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        Files.createDirectories(data.resolve(folder));
        Files.write(data.resolve(rel), part.bytes());
        rec.put(key, rel);
    }

    private void deleteFile(Map<String, Object> rec, String key) {
        Object old = rec.put(key, null);
        if (old != null) data.resolve(old.toString()).toFile().delete();
    }

    private static Map<String, Object> record(String keys) {
        Map<String, Object> rec = new LinkedHashMap<>();
        for (String k : keys.split(" ")) rec.put(k.replace("#", ""), k.startsWith("#") ? (Object) 0L : null);
        return rec;
    }

    private static void apply(Map<String, Object> rec, Req r, String keys) {
        for (String k : keys.split(" ")) {
            String value = r.f.get(k.replace("#", ""));
            if (value != null) rec.put(k.replace("#", ""), k.startsWith("#") ? (Object) num(value) : value.equals("null") ? null : value);
        }
    }

    /** Recomputes each *Date string from its millis and stamps the record. */
    private static Map<String, Object> touch(Map<String, Object> rec) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String k : new ArrayList<>(rec.keySet())) {
            String millis = k.replaceFirst("Date$", "");
            if (!millis.equals(k) && rec.containsKey(millis)) {
                rec.put(k, num(rec.get(millis)) == 0 ? null : format.format(new Date(num(rec.get(millis)))));
            }
        }
        rec.put("updated_at", format.format(new Date()));
        rec.putIfAbsent("created_at", rec.get("updated_at"));
        return rec;
    }

    private static Map<String, Object> page(List<Map<String, Object>> rows, Req r) {
        int limit = (int) num(r.f.get("limit")), from = (int) Math.max(num(r.f.get("page")) - 1, 0);
        if (limit <= 0) limit = 10;
        from = Math.min(rows.size(), from * limit);
        return map("total", (rows.size() + limit - 1) / limit, "data", rows.subList(from, Math.min(rows.size(), from + limit)));
    }

    private static Map<String, Object> withToken(Map<String, Object> user, String token) {
        Map<String, Object> view = new LinkedHashMap<>(user);
        view.put("api_token", token);
        return view;
    }

    private static Map<String, Object> ok(Object data) {
        return envelope(true, "Thành công", data);
    }

    private static Map<String, Object> envelope(boolean status, String message, Object data) {
        return map("statusCode", status, "message", message, "data", data);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** Numbers are read leniently: "1.7E12", "true"/"false"; anything else is 0. */
    private static long num(Object value) {
        String s = String.valueOf(value).trim();
        if (s.equalsIgnoreCase("true")) return 1;
        try {
            return new BigDecimal(s).longValue();
        } catch (Exception ex) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    /** Lower case without Vietnamese accents, for searching; null is "". */
    private static String fold(Object s) {
        return s == null || s.equals("null") ? "" : Normalizer.normalize(s.toString().replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase();
    }

    private static String group(String s, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (a[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // No kept-alive connections: each test class starts a new server on the same port.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static StringBuilder json(Object v, StringBuilder sb) {
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) json(e.getValue(), json(e.getKey(), sb).append(':')).append(',');
        } else if (v instanceof Collection) {
            sb.append('[');
            for (Object item : (Collection<?>) v) json(item, sb).append(',');
        } else if (v instanceof String) {
            sb.append('"');
            for (char ch : ((String) v).toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            return sb.append('"');
        } else {
            return sb.append(v);
        }
        if (sb.charAt(sb.length() - 1) == ',') sb.setLength(sb.length() - 1);
        return sb.append(v instanceof Map ? '}' : ']');
    }

    /** Reads one JSON value from s at at[0]: objects, arrays, strings, numbers, true, false and null. */
    private static Object read(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0]))) at[0]++;
        char c = s.charAt(at[0]++);
        if (c == '{' || c == '[') {
            Map<String, Object> object = new LinkedHashMap<>();
            List<Object> array = new ArrayList<>();
            while (true) {
                while (Character.isWhitespace(s.charAt(at[0])) || s.charAt(at[0]) == ',') at[0]++;
                if (s.charAt(at[0]) == '}' || s.charAt(at[0]) == ']') {
                    at[0]++;
                    return c == '{' ? object : array;
                }
                Object value = read(s, at);
                if (c == '[') {
                    array.add(value);
                } else {
                    while (s.charAt(at[0]) != ':') at[0]++;
                    at[0]++;
                    object.put((String) value, read(s, at));
                }
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (char d; (d = s.charAt(at[0]++)) != '"'; ) {
                if (d == '\\') {
                    d = s.charAt(at[0]++);
                    if (d == 'u') {
                        d = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
                        at[0] += 4;
                    } else if ("bfnrt".indexOf(d) >= 0) {
                        d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
                    }
                }
                sb.append(d);
            }
            return sb.toString();
        }
        int from = at[0] - 1;
        while (at[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String word = s.substring(from, at[0]);
        return word.equals("null") ? null : word.equals("true") || word.equals("false") ? (Object) Boolean.valueOf(word) : new BigDecimal(word);
    }
}
