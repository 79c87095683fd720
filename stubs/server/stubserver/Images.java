// Stand-in for the app's backend server: uploaded image files (kept in a temp folder and served back
// by URL), check-record archives (type 2 images) and medication image folders (type 1 images).
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.newId;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.str;
import static stubserver.BackendServer.strings;
import static stubserver.BackendServer.today;

/**
 * Keeps check records and images in memory lists. upload writes the bytes into dir under a fresh
 * id ending in .png or .jpg and answers url plus that name. addArchive files uploaded paths as
 * images tied to a new check record, and addImages files them as type 1 images under the day's
 * folder name. The listing methods group those images by year, record or folder. Deleting records
 * or images also deletes any file whose path begins with url.
 */
@SuppressWarnings("unchecked")
class Images {

    /** Serialised as the beans' image rows read it: id, imgPath, type. */
    static final class Image {
        String id = newId();
        String imgPath;
        String type;
        transient String userId;
        transient String folderName;
        transient String archiveId;
    }

    static final class Archive {
        String id = newId();
        String userId;
        String type;
        String checkDate;
        String hospitalName;
    }

    private final File dir;
    private final String url;
    private final List<Image> images = new ArrayList<>();
    private final List<Archive> archives = new ArrayList<>();
    /** The day photos are filed under, when a run sets one; null: the real date. */
    String today;

    Images(File dir, String url) {
        this.dir = dir;
        this.url = url;
    }

    /** Writes a plain picture under this name and answers its URL (article pictures, WeChat avatars). */
    String placeholder(String name) throws IOException {
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                picture.setRGB(x, y, new Color(80 + x * 2, 160, 80 + y * 2).getRGB());
            }
        }
        ImageIO.write(picture, "png", new File(dir, name));
        return url + name;
    }

    File file(String name) {
        File f = new File(dir, new File(name).getName());
        return f.isFile() ? f : null;
    }

    Map<String, Object> upload(byte[] bytes, String filename) throws IOException {
        String ext = filename != null && filename.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg";
        String name = newId() + ext;
        Files.write(new File(dir, name).toPath(), bytes);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("imgPath", url + name);
        return data;
    }

    private void deleteFile(String imgPath) {
        if (imgPath != null && imgPath.startsWith(url)) {
            File f = file(imgPath.substring(url.length()));
            if (f != null) {
                f.delete();
            }
        }
    }

    /** Uploaded paths dropped before they were filed. */
    Object deleteUploads(Map<String, Object> p) {
        for (String path : strings(p, "items")) {
            deleteFile(path);
        }
        return ok(null, "删除成功");
    }

    private List<Map<String, Object>> items(Map<String, Object> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (p.get("items") instanceof List) {
            for (Object o : (List<Object>) p.get("items")) {
                if (o instanceof Map) {
                    out.add((Map<String, Object>) o);
                }
            }
        }
        return out;
    }

    Object addArchive(Map<String, Object> p) {
        List<Map<String, Object>> items = items(p);
        if (str(p, "userId") == null || str(p, "checkDate") == null || items.isEmpty()) {
            return fail("400", "请填写完整信息");
        }
        Archive a = new Archive();
        a.userId = str(p, "userId");
        a.type = str(p, "type");
        a.checkDate = str(p, "checkDate");
        a.hospitalName = str(p, "hospitalName");
        archives.add(a);
        for (Map<String, Object> item : items) {
            Image image = new Image();
            image.imgPath = str(item, "imgPath");
            image.type = str(item, "type") == null ? "2" : str(item, "type");
            image.userId = a.userId;
            image.archiveId = a.id;
            images.add(image);
        }
        return ok(null, "保存成功");
    }

    private String imageIds(String archiveId) {
        StringBuilder ids = new StringBuilder();
        for (Image image : images) {
            if (archiveId.equals(image.archiveId)) {
                ids.append(ids.length() == 0 ? "" : ",").append(image.id);
            }
        }
        return ids.toString();
    }

    private static Map<String, Object> folder(String year, String id, String ids, String time, String userId) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("year", year);
        row.put("id", id);
        row.put("ids", ids);
        row.put("time", time);
        row.put("userId", userId);
        return row;
    }

    /** mold year: one row per year (ids = its record ids); mold time: that year's records (ids = image ids). */
    Object archiveFolders(Map<String, Object> p) {
        String userId = str(p, "userId");
        List<Archive> mine = new ArrayList<>();
        for (Archive a : archives) {
            if (a.userId.equals(userId)) {
                mine.add(a);
            }
        }
        mine.sort((a, b) -> b.checkDate.compareTo(a.checkDate));
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Archive a : mine) {
            String year = a.checkDate.length() >= 4 ? a.checkDate.substring(0, 4) : a.checkDate;
            if ("time".equals(str(p, "mold"))) {
                if (year.equals(str(p, "year"))) {
                    rows.put(a.id, folder(year, a.id, imageIds(a.id), a.checkDate, userId));
                }
            } else if (rows.containsKey(year)) {
                Map<String, Object> row = rows.get(year);
                row.put("ids", row.get("ids") + "," + a.id);
            } else {
                rows.put(year, folder(year, year, a.id, a.checkDate, userId));
            }
        }
        return ok(new ArrayList<>(rows.values()), "");
    }

    Object archive(Map<String, Object> p) {
        for (Archive a : archives) {
            if (a.id.equals(str(p, "id"))) {
                List<Image> mine = new ArrayList<>();
                for (Image image : images) {
                    if (a.id.equals(image.archiveId)) {
                        mine.add(image);
                    }
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("hospitalName", a.hospitalName);
                data.put("checkDate", a.checkDate);
                data.put("type", a.type);
                data.put("images", mine);
                return ok(data, "");
            }
        }
        return fail("404", "没有该档案");
    }

    Object deleteArchives(Map<String, Object> p) {
        List<String> ids = strings(p, "items");
        archives.removeIf(a -> ids.contains(a.id));
        dropImages(image -> image.archiveId != null && ids.contains(image.archiveId));
        return ok(null, "删除成功");
    }

    /** Deletes images by id: type 2 (in records) or type 1 (in folders). */
    Object deleteImages(Map<String, Object> p, String type) {
        List<String> ids = strings(p, "items");
        dropImages(image -> type.equals(image.type) && ids.contains(image.id));
        return ok(null, "删除成功");
    }

    /** Removes the images that match, and their files. */
    private void dropImages(Predicate<Image> match) {
        images.removeIf(image -> {
            boolean gone = match.test(image);
            if (gone) {
                deleteFile(image.imgPath);
            }
            return gone;
        });
    }

    /** Files uploaded paths as the user's type 1 images, in today's folder. */
    Object addImages(Map<String, Object> p) {
        List<Map<String, Object>> items = items(p);
        if (str(p, "userId") == null || items.isEmpty()) {
            return fail("400", "没有图片");
        }
        String today = this.today != null ? this.today : today();
        for (Map<String, Object> item : items) {
            Image image = new Image();
            image.imgPath = str(item, "imgPath");
            image.type = "1";
            image.userId = str(p, "userId");
            image.folderName = today;
            images.add(image);
        }
        return ok(null, "上传成功");
    }

    /** The user's type 1 folders, newest first, as bean/MedicationFileBean reads them. */
    Object folders(Map<String, Object> p) {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (int n = images.size() - 1; n >= 0; n--) {
            Image image = images.get(n);
            if ("1".equals(image.type) && image.userId.equals(str(p, "userId"))) {
                Map<String, Object> row = rows.get(image.folderName);
                if (row == null) {
                    row = new LinkedHashMap<>();
                    row.put("folderName", image.folderName);
                    row.put("type", "1");
                    row.put("ids", image.id);
                    rows.put(image.folderName, row);
                } else {
                    row.put("ids", row.get("ids") + "," + image.id);
                }
            }
        }
        return ok(new ArrayList<>(rows.values()), "");
    }

    Object folderImages(Map<String, Object> p) {
        List<Image> mine = new ArrayList<>();
        for (Image image : images) {
            if ("1".equals(image.type) && image.userId.equals(str(p, "userId")) && image.folderName.equals(str(p, "folderName"))) {
                mine.add(image);
            }
        }
        // No such folder (its last image deleted): no data, which MedicationFileDetail reads as "no record".
        return ok(mine.isEmpty() ? null : mine, "");
    }
}
