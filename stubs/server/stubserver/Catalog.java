// Stand-in for the app's backend server: drugs and their manuals, per-user look-up history and
// favourites, health articles and article favourites, pharmacist sign-ups, and the two HTML texts,
// seeded from the files in stubs/server/data.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.BackendServer.GSON;
import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.newId;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.page;
import static stubserver.BackendServer.str;
import static stubserver.BackendServer.today;

class Catalog {

    static final class Drug {
        String id;
        String drugId;
        String name;
        String barcode;
        String dosage;
        String content;
    }

    static final class Article {
        String id;
        String type;
        String textType;
        String title;
        String content;
        String createDate;
    }

    /** One look-up of a manual: mold "simple" (type 1) or "complex" (type 2). */
    static final class Lookup {
        String id = newId();
        String drugId;
        String mold;
        String type;
        String date;
    }

    private final List<Drug> drugs;
    private final List<Article> articles;
    private final JsonObject texts;
    /** userId → the user's look-ups, newest first. */
    private final Map<String, List<Lookup>> lookups = new HashMap<>();
    /** userId → (drugId → manual type), newest first. */
    private final Map<String, LinkedHashMap<String, String>> favourites = new HashMap<>();
    private final Map<String, List<String>> favouriteArticles = new HashMap<>();

    Catalog(File data, String imageUrl) throws IOException {
        drugs = GSON.fromJson(read(data, "drugs.json").get("drugs"), new TypeToken<List<Drug>>() { }.getType());
        articles = GSON.fromJson(read(data, "articles.json").get("articles"), new TypeToken<List<Article>>() { }.getType());
        for (Article a : articles) {
            a.content = a.content.replace("{img}", imageUrl);
        }
        texts = read(data, "texts.json");
    }

    private static JsonObject read(File dir, String name) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8), JsonObject.class);
    }

    String text(String key) {
        return texts.get(key).getAsString();
    }

    private Drug drug(String drugId) {
        for (Drug d : drugs) {
            if (d.drugId.equals(drugId)) {
                return d;
            }
        }
        return null;
    }

    private LinkedHashMap<String, String> favouritesOf(String userId) {
        return favourites.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private String hasCollect(String userId, String drugId) {
        return favouritesOf(userId).containsKey(drugId) ? "1" : "0";
    }

    private static Map<String, Object> row(Drug d) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", d.id);
        row.put("drugId", d.drugId);
        row.put("name", d.name);
        return row;
    }

    /** Drugs whose name holds the text, ignoring case. */
    Object search(Map<String, Object> p) {
        String text = str(p, "name") == null ? "" : str(p, "name").toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<>();
        for (Drug d : drugs) {
            if (d.name.toLowerCase(Locale.ROOT).contains(text)) {
                found.add(row(d));
            }
        }
        return ok(found, "");
    }

    /** What the scanner read: a barcode, or else (part of) a drug name. */
    Object scan(Map<String, Object> p) {
        String text = str(p, "name") == null ? "" : str(p, "name").trim();
        List<Object> found = new ArrayList<>();
        for (Drug d : drugs) {
            if (text.equals(d.barcode)) {
                found.add(row(d));
            }
        }
        if (found.isEmpty()) {
            return search(p);
        }
        return ok(found, "");
    }

    /** detail1 and detail2: type 1 the simple manual, 2 the professional one; records the look-up. */
    Object detail(Map<String, Object> p) {
        String userId = str(p, "userId");
        String type = str(p, "type");
        Drug d = drug(str(p, "drugId"));
        if (d == null) {
            return fail("404", "没有该药品");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if ("2".equals(type)) {
            data.put("content", d.content);
        } else {
            data.put("dosage", d.dosage);
            data.put("hasContent", d.content == null || d.content.isEmpty() ? "0" : "1");
        }
        data.put("hasCollect", hasCollect(userId, d.drugId));
        if ("1".equals(type) || "2".equals(type)) {
            Lookup lookup = new Lookup();
            lookup.drugId = d.drugId;
            lookup.type = type;
            lookup.mold = "1".equals(type) ? "simple" : "complex";
            lookup.date = today();
            List<Lookup> mine = lookups.computeIfAbsent(userId, k -> new ArrayList<>());
            for (int i = mine.size() - 1; i >= 0; i--) {
                if (mine.get(i).drugId.equals(lookup.drugId) && mine.get(i).mold.equals(lookup.mold)) {
                    mine.remove(i);
                }
            }
            mine.add(0, lookup);
        }
        return ok(data, "");
    }

    /** Favourite (or un-favourite) a drug; its manual type is the one the user last opened. */
    Object collect(Map<String, Object> p, boolean add) {
        String userId = str(p, "userId");
        String drugId = str(p, "drugId");
        if (drug(drugId) == null) {
            return fail("404", "没有该药品");
        }
        LinkedHashMap<String, String> mine = favouritesOf(userId);
        mine.remove(drugId);
        if (add) {
            String type = "1";
            for (Lookup lookup : lookups.getOrDefault(userId, new ArrayList<>())) {
                if (lookup.drugId.equals(drugId)) {
                    type = lookup.type;
                    break;
                }
            }
            LinkedHashMap<String, String> newest = new LinkedHashMap<>();
            newest.put(drugId, type);
            newest.putAll(mine);
            mine.clear();
            mine.putAll(newest);
        }
        return ok(null, add ? "收藏成功" : "取消收藏成功");
    }

    /** type 2: the user's look-ups by mold or by date; type 1: the user's favourites. Paged. */
    Object history(Map<String, Object> p) {
        String userId = str(p, "id");
        List<Object> rows = new ArrayList<>();
        if ("1".equals(str(p, "type"))) {
            for (Map.Entry<String, String> favourite : favouritesOf(userId).entrySet()) {
                Map<String, Object> row = row(drug(favourite.getKey()));
                row.put("hasCollect", "1");
                row.put("drugManualType", favourite.getValue());
                rows.add(row);
            }
        } else {
            for (Lookup lookup : lookups.getOrDefault(userId, new ArrayList<>())) {
                if ((p.get("mold") == null || p.get("mold").equals(lookup.mold))
                        && (p.get("date") == null || p.get("date").equals(lookup.date))) {
                    Map<String, Object> row = row(drug(lookup.drugId));
                    row.put("id", lookup.id);
                    row.put("hasCollect", hasCollect(userId, lookup.drugId));
                    row.put("drugManualType", lookup.type);
                    rows.add(row);
                }
            }
        }
        return ok(page(rows, str(p, "currentPage"), true), "");
    }

    private Article article(String id) {
        for (Article a : articles) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> row(Article a) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", a.id);
        row.put("title", a.title);
        return row;
    }

    private List<String> favouriteArticlesOf(String userId) {
        return favouriteArticles.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** Articles of a type (and textType when given), paged. */
    Object articles(Map<String, Object> p) {
        List<Object> rows = new ArrayList<>();
        for (Article a : articles) {
            if (a.type.equals(str(p, "type")) && (p.get("textType") == null || p.get("textType").equals(a.textType))) {
                rows.add(row(a));
            }
        }
        return ok(page(rows, str(p, "currentPage"), false), "");
    }

    Object article(Map<String, Object> p) {
        Article a = article(str(p, "textImageId"));
        if (a == null) {
            return fail("404", "没有该文章");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", a.id);
        data.put("title", a.title);
        data.put("type", a.type);
        data.put("content", a.content);
        data.put("createDate", a.createDate);
        data.put("hasCollect", favouriteArticlesOf(str(p, "userId")).contains(a.id) ? "1" : "0");
        return ok(data, "");
    }

    Object collectArticle(Map<String, Object> p, boolean add) {
        String id = str(p, "textImageId");
        if (article(id) == null) {
            return fail("404", "没有该文章");
        }
        List<String> mine = favouriteArticlesOf(str(p, "userId"));
        mine.remove(id);
        if (add) {
            mine.add(0, id);
        }
        return ok(null, add ? "收藏成功" : "取消收藏成功");
    }

    Object favouriteArticles(Map<String, Object> p) {
        List<Object> rows = new ArrayList<>();
        for (String id : favouriteArticlesOf(str(p, "userId"))) {
            rows.add(row(article(id)));
        }
        return ok(page(rows, str(p, "currentPage"), true), "");
    }

    Object pharmacist(Map<String, Object> p) {
        for (String key : new String[]{"nickName", "name", "jobName", "sex", "birthDate", "university", "major", "graduateDate", "introduce"}) {
            if (str(p, key) == null || str(p, key).trim().isEmpty()) {
                return fail("400", "请填写完整信息");
            }
        }
        return ok(null, "提交成功，请等待审核");
    }
}
