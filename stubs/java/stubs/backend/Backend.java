/*
 * STAND-IN: the logic of the backend replacement (see BackendServer), for runs and tests.
 * Every call is answered from the data file (backend.json) with real work: distances by
 * haversine (nearest first), filters and searches applied to the records, counts per zone,
 * Hijri dates from the Umm al-Qura calendar, "changed since" by date, reports kept in memory.
 * Every answer carries "status" ("1" done, "0" refused) and "message" beside its own keys.
 */
package stubs.backend;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;

public final class Backend {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final ZoneId KUWAIT = ZoneId.of("Asia/Kuwait");
    private static final Locale ARABIC = new Locale("ar");
    private static final Locale ARABIC_KW = new Locale("ar", "KW");
    private static final DateTimeFormatter MARKAZ_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final String[] PRAYERS = {"fajr", "dhuhr", "asr", "maghrib", "isha"};
    /** Masjid fields that hold item ids in the data and item objects in answers. */
    private static final String[] ITEM_LISTS = {"amenities", "disabled", "quran_classes", "languages", "ramadan", "other"};

    private final JsonObject data;
    private final List<JsonObject> masjids = new ArrayList<>();
    private final Map<String, JsonObject> zones = new LinkedHashMap<>();
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, Function<JsonObject, JsonObject>> routes = new LinkedHashMap<>();

    public Backend(JsonObject data) {
        this.data = data;
        for (JsonElement e : arr(data, "zones")) zones.put(s(e.getAsJsonObject(), "zone_id"), e.getAsJsonObject());
        for (JsonElement e : arr(data, "items")) items.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : arr(data, "masaajid")) {
            masjids.add(merge(obj(data, "masjid_defaults").deepCopy(), e.getAsJsonObject()));
        }
        routes.put("version_details", this::versionDetails);
        routes.put("get_updated_masaajid", this::updatedMasaajid);
        routes.put("fetch_masjids", this::filteredMasaajid);
        routes.put("fetch_filtered_masjids", this::filteredMasaajid);
        routes.put("get_filtered_masaajid", this::filteredMasaajid);
        routes.put("get_filtered_masaajid_v2", this::filteredMasaajid);
        routes.put("search_masjids", this::filteredMasaajid);
        routes.put("search_by_khatheeb_name", this::searchByKhatheeb);
        routes.put("get_masjid_details", this::masjidDetails);
        routes.put("get_areas", this::governorates);
        routes.put("get_governorates", this::governorates);
        routes.put("report_abuse", this::reportAbuse);
        routes.put("get_dars_filter", this::darsFilter);
        routes.put("get_duroos", this::duroos);
        routes.put("fetch_eid_musallas", this::eidMusallas);
        routes.put("get_filter_options", p -> with(ok(""), "filter_options", arr(data, "filter_options").deepCopy()));
        routes.put("special_prayers", this::specialPrayers);
        routes.put("get_hijri_days", this::hijriDays);
        routes.put("get_poster", this::poster);
        routes.put("get_markaz_list", this::markazList);
        routes.put("get_markaz_details", this::markazDetails);
        routes.put("get_masaajid_list", this::homeData);
    }

    /** Reads the classpath resource backend.json, else stubs/data/backend.json under the working folder. */
    public static Backend loadDefault() {
        try (InputStream in = Backend.class.getClassLoader().getResourceAsStream("backend.json")) {
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return new Backend(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return load(Path.of("stubs", "data", "backend.json"));
    }

    public static Backend load(Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Backend(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read backend data " + file, e);
        }
    }

    /** Call name (the last path segment) to handler. */
    public Map<String, Function<JsonObject, JsonObject>> routes() {
        return routes;
    }

    /** Copies of the reports received so far, oldest first. */
    public List<JsonObject> reports() {
        synchronized (reports) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject r : reports) copy.add(r.deepCopy());
            return copy;
        }
    }

    // ---------------------------------------------------------------- calls

    private JsonObject versionDetails(JsonObject p) {
        String device = s(p, "device").isEmpty() ? "android" : s(p, "device");
        JsonObject best = null;
        for (JsonElement e : arr(data, "versions")) {
            JsonObject v = e.getAsJsonObject();
            if (device.equalsIgnoreCase(s(v, "device")) && (best == null || num(v, "version") > num(best, "version"))) best = v;
        }
        if (best == null) return fail("no version for device " + device);
        JsonObject r = ok("");
        r.addProperty("version_details", GSON.toJson(best));
        return r;
    }

    /** Every record (inactive ones too) whose date_modified is on or after `date`. */
    private JsonObject updatedMasaajid(JsonObject p) {
        return masjidList(select(m -> changedSince(m, s(p, "date"))), p, "");
    }

    /** The filter JSON of FilterFragment; with `date` it also serves as the sync of UserGuideActivity. */
    private JsonObject filteredMasaajid(JsonObject p) {
        boolean sync = !s(p, "date").isEmpty();
        return masjidList(select(m -> (sync || active(m)) && matches(m, p)), p, "لا توجد مساجد مطابقة");
    }

    private JsonObject searchByKhatheeb(JsonObject p) {
        String q = norm(s(p, "khatheeb_name"));
        return masjidList(select(m -> active(m) && !q.isEmpty() && norm(s(m, "khatheeb_name")).contains(q)), p,
                "لا توجد نتائج");
    }

    private JsonObject masjidDetails(JsonObject p) {
        JsonObject m = masjid(s(p, "masaajid_id"));
        if (m == null) return fail("المسجد غير موجود");
        return with(ok(""), "masaajid", view(m, location(p)));
    }

    /** Governorates with their zones; count_masjd = active records per zone, summed per governorate. */
    private JsonObject governorates(JsonObject p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "governorates")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            JsonArray zoneList = new JsonArray();
            int total = 0;
            for (JsonObject zone : zones.values()) {
                if (!s(zone, "governorate_id").equals(s(g, "governorate_id"))) continue;
                int count = select(m -> active(m) && s(m, "zone_id").equals(s(zone, "zone_id"))).size();
                JsonObject z = zone.deepCopy();
                z.addProperty("count_masjd", String.valueOf(count));
                zoneList.add(z);
                total += count;
            }
            g.addProperty("count_masjd", String.valueOf(total));
            g.add("zones", zoneList);
            out.add(g);
        }
        return with(ok(""), "governorate", out);
    }

    private JsonObject reportAbuse(JsonObject p) {
        for (String key : new String[]{"name", "number", "subject", "desc"}) {
            if (s(p, key).isBlank()) return fail("الرجاء تعبئة جميع البيانات");
        }
        if (!s(p, "masaajid_id").isEmpty() && masjid(s(p, "masaajid_id")) == null) return fail("المسجد غير موجود");
        JsonObject report = p.deepCopy();
        report.addProperty("received_at", Instant.now().toString());
        synchronized (reports) {
            reports.add(report);
            report.addProperty("report_id", String.valueOf(reports.size()));
        }
        JsonObject r = ok("تم إرسال البلاغ بنجاح");
        r.addProperty("report_id", s(report, "report_id"));
        return r;
    }

    private JsonObject darsFilter(JsonObject p) {
        JsonObject r = ok("");
        for (Map.Entry<String, JsonElement> e : obj(data, "dars_filter").entrySet()) r.add(e.getKey(), e.getValue().deepCopy());
        return r;
    }

    /** Lessons with status "1" matching every non-empty field given. */
    private JsonObject duroos(JsonObject p) {
        Set<String> day = ids(p.get("day")), category = ids(p.get("category_id")), prayer = ids(p.get("prayer_time"));
        Set<String> masjidIds = ids(p.get("masjid_id")), gov = ids(any(p, "governorate_Id", "governorate_id"));
        Set<String> area = ids(any(p, "area_Id", "area_id"));
        String teacher = norm(s(p, "teacher_name")), book = norm(s(p, "book_name")), place = norm(s(p, "location"));
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "duroos")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject m = masjid(s(d, "masjid_id"));
            JsonObject zone = m == null ? new JsonObject() : zones.getOrDefault(s(m, "zone_id"), new JsonObject());
            Set<String> days = new LinkedHashSet<>();
            for (JsonElement dd : arr(d, "days")) days.add(s(dd.getAsJsonObject(), "day_id"));
            String where = norm(s(zone, "zone_arabic") + " " + s(zone, "zone_name") + " " + governorateName(zone));
            if (!"1".equals(s(d, "status"))
                    || (!day.isEmpty() && days.stream().noneMatch(day::contains))
                    || (!category.isEmpty() && !category.contains(s(d, "category_id")))
                    || (!prayer.isEmpty() && !prayer.contains(s(d, "prayer_time")))
                    || (!masjidIds.isEmpty() && !masjidIds.contains(s(d, "masjid_id")))
                    || (!gov.isEmpty() && !gov.contains(s(zone, "governorate_id")))
                    || (!area.isEmpty() && !area.contains(s(zone, "zone_id")))
                    || !norm(name("teachers", s(d, "teacher_id"))).contains(teacher)
                    || !norm(name("books", s(d, "book_id"))).contains(book)
                    || !where.contains(place)) continue;
            out.add(darsView(d, m, zone));
        }
        return with(ok(out.size() == 0 ? "لا توجد دروس" : ""), "result", out);
    }

    /** Eid musallas (masjid_type "3"); zone_id may name a zone or a governorate (EidMusallaFragment sends the latter). */
    private JsonObject eidMusallas(JsonObject p) {
        String zone = s(p, "zone_id");
        return masjidList(select(m -> active(m) && "3".equals(s(m, "masjid_type"))
                && (zone.isEmpty() || zone.equals(s(m, "zone_id")) || zone.equals(s(zoneOf(m), "governorate_id")))), p, "");
    }

    /** Status "1", undated or dated today or later, ordered by sort_order. */
    private JsonObject specialPrayers(JsonObject p) {
        LocalDate today = today(p);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(data, "special_prayers")) {
            JsonObject sp = e.getAsJsonObject();
            LocalDate date = date(s(sp, "prayer_date"));
            if ("1".equals(s(sp, "status")) && (date == null || !date.isBefore(today))) list.add(sp.deepCopy());
        }
        list.sort(Comparator.comparingDouble(sp -> num(sp, "sort_order")));
        return with(ok(""), "result", toArray(list));
    }

    /** Seven days (or `days`, up to 30) from today (or `date`), each as the app's formatFullArabicDate writes it. */
    private JsonObject hijriDays(JsonObject p) {
        LocalDate start = date(s(p, "date")) != null ? date(s(p, "date")) : today(p);
        int count = (int) Math.max(1, Math.min(30, Double.isNaN(num(p, "days")) ? 7 : num(p, "days")));
        JsonArray out = new JsonArray();
        for (int i = 0; i < count; i++) {
            LocalDate day = start.plusDays(i);
            UmmalquraCalendar hijri = hijri(day);
            NumberFormat digits = NumberFormat.getInstance(ARABIC_KW);
            digits.setGroupingUsed(false);
            JsonObject d = new JsonObject();
            d.addProperty("arabic_date", " " + hijri.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, ARABIC_KW) + "،  "
                    + digits.format(hijri.get(Calendar.DAY_OF_MONTH)) + " " + hijri.getDisplayName(Calendar.MONTH, Calendar.LONG, ARABIC)
                    + " " + digits.format(hijri.get(Calendar.YEAR)) + " هـ ");
            d.addProperty("arabic_date_status", "1");
            d.addProperty("date", day.toString());
            d.addProperty("hijri_date", String.format(Locale.ROOT, "%04d-%02d-%02d",
                    hijri.get(Calendar.YEAR), hijri.get(Calendar.MONTH) + 1, hijri.get(Calendar.DAY_OF_MONTH)));
            out.add(d);
        }
        return with(ok(""), "arabic_dates", out);
    }

    /** The poster, with status "0" outside its start_date..end_date. */
    private JsonObject poster(JsonObject p) {
        JsonObject poster = obj(data, "poster").deepCopy();
        LocalDate today = today(p), from = date(s(poster, "start_date")), to = date(s(poster, "end_date"));
        if ((from != null && today.isBefore(from)) || (to != null && today.isAfter(to))) poster.addProperty("status", "0");
        return with(ok(""), "poster", poster);
    }

    /** Markaz years with status "1", newest first. */
    private JsonObject markazList(JsonObject p) {
        List<JsonObject> years = new ArrayList<>();
        for (JsonElement e : arr(data, "markaz_years")) {
            if ("1".equals(s(e.getAsJsonObject(), "status"))) years.add(e.getAsJsonObject().deepCopy());
        }
        years.sort(Comparator.comparingDouble((JsonObject y) -> num(y, "markas_ramdan_id")).reversed());
        return with(ok(""), "markas_ramdan", toArray(years));
    }

    /** The days of one markaz year in date order; `search` keeps lectures whose title, subtitle or teacher contains it. */
    private JsonObject markazDetails(JsonObject p) {
        String q = norm(s(p, "search"));
        List<JsonObject> days = new ArrayList<>();
        for (JsonElement e : arr(data, "markaz_days")) {
            JsonObject day = e.getAsJsonObject();
            if (!s(day, "markas_ramdan_id").equals(s(p, "markas_ramdan_id"))) continue;
            JsonArray lectures = new JsonArray();
            for (JsonElement l : arr(day, "lectures")) {
                JsonObject lecture = l.getAsJsonObject();
                if (norm(s(lecture, "title") + " " + s(lecture, "subtitle") + " " + s(lecture, "teacher")).contains(q)) {
                    lectures.add(lecture.deepCopy());
                }
            }
            if (lectures.size() == 0) continue;
            LocalDate date = LocalDate.parse(s(day, "date"), MARKAZ_DATE);
            UmmalquraCalendar hijri = hijri(date);
            JsonObject out = new JsonObject();
            out.addProperty("markas_ramdan_id", s(day, "markas_ramdan_id"));
            out.addProperty("date", s(day, "date"));
            out.addProperty("date_day", date.getDayOfWeek().getDisplayName(TextStyle.FULL, ARABIC));
            out.addProperty("name", NumberFormat.getInstance(ARABIC_KW).format(hijri.get(Calendar.DAY_OF_MONTH)) + " "
                    + hijri.getDisplayName(Calendar.MONTH, Calendar.LONG, ARABIC));
            out.add("markas_ramdan_description", lectures);
            days.add(out);
        }
        days.sort(Comparator.comparing(d -> LocalDate.parse(s(d, "date"), MARKAZ_DATE)));
        return with(ok(days.isEmpty() ? "لا توجد محاضرات" : ""), "markas_ramdan_details", toArray(days));
    }

    /** Home: active masjids nearest first (optional `limit`), the markaz status and the home icon. */
    private JsonObject homeData(JsonObject p) {
        JsonObject r = masjidList(select(Backend::active), p, "");
        int limit = (int) (Double.isNaN(num(p, "limit")) ? 0 : num(p, "limit"));
        if (limit > 0) {
            JsonArray all = r.getAsJsonArray("masaajid"), cut = new JsonArray();
            for (int i = 0; i < Math.min(limit, all.size()); i++) cut.add(all.get(i));
            r.add("masaajid", cut);
        }
        Set<String> activeYears = new LinkedHashSet<>();
        for (JsonElement e : arr(markazList(p), "markas_ramdan")) activeYears.add(s(e.getAsJsonObject(), "markas_ramdan_id"));
        String last = "";
        for (JsonElement e : arr(data, "markaz_days")) {
            if (!activeYears.contains(s(e.getAsJsonObject(), "markas_ramdan_id"))) continue;
            for (JsonElement l : arr(e.getAsJsonObject(), "lectures")) {
                String id = s(l.getAsJsonObject(), "markas_ramdan_description_id");
                if (last.isEmpty() || num(l.getAsJsonObject(), "markas_ramdan_description_id") > Double.parseDouble(last)) last = id;
            }
        }
        r.addProperty("markas_ramadan_status", activeYears.isEmpty() ? "0" : "1");
        r.addProperty("last_markas_ramdan_data", last);
        JsonObject icon = new JsonObject();
        icon.addProperty("home_icon_type", homeIconType(today(p)));
        r.add("home_icon", icon);
        return r;
    }

    // ---------------------------------------------------------------- masjid logic

    private List<JsonObject> select(Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : masjids) if (test.test(m)) out.add(m);
        return out;
    }

    private static boolean active(JsonObject m) {
        return "1".equals(s(m, "status"));
    }

    private JsonObject masjid(String id) {
        for (JsonObject m : masjids) if (s(m, "masaajid_id").equals(id)) return m;
        return null;
    }

    private JsonObject zoneOf(JsonObject m) {
        return zones.getOrDefault(s(m, "zone_id"), new JsonObject());
    }

    private String governorateName(JsonObject zone) {
        for (JsonElement e : arr(data, "governorates")) {
            JsonObject g = e.getAsJsonObject();
            if (s(g, "governorate_id").equals(s(zone, "governorate_id"))) return s(g, "governorate_arabic");
        }
        return "";
    }

    /** The filter JSON: governorate_id, area_id, ikama_time + prayer_type, each filter option slug, date. */
    private boolean matches(JsonObject m, JsonObject p) {
        Set<String> gov = ids(p.get("governorate_id")), area = ids(p.get("area_id"));
        if (!gov.isEmpty() && !gov.contains(s(zoneOf(m), "governorate_id"))) return false;
        if (!area.isEmpty() && !area.contains(s(m, "zone_id"))) return false;
        if (!iqamaMatches(m, s(p, "ikama_time"), s(p, "prayer_type"))) return false;
        for (JsonElement e : arr(data, "filter_options")) {
            JsonObject option = e.getAsJsonObject();
            String slug = s(option, "slug");
            Set<String> wanted = ids(p.get(slug));
            if ("2".equals(s(option, "type"))) {
                if (wanted.contains("1") && !"1".equals(s(m, slug))) return false;
                continue;
            }
            wanted = withChildren(arr(option, "values"), wanted, false);
            if (wanted.isEmpty()) continue;
            Set<String> have = ids(m.get(slug));
            have.retainAll(wanted);
            if (have.isEmpty()) return false;
        }
        return s(p, "date").isEmpty() || changedSince(m, s(p, "date"));
    }

    /** The wanted ids plus the ids of every value nested under a wanted one. */
    private static Set<String> withChildren(JsonArray values, Set<String> wanted, boolean under) {
        Set<String> out = new LinkedHashSet<>(wanted);
        for (JsonElement e : values) {
            JsonObject v = e.getAsJsonObject();
            boolean picked = under || wanted.contains(s(v, "id"));
            if (picked) out.add(s(v, "id"));
            out.addAll(withChildren(arr(v, "values"), wanted, picked));
        }
        return out;
    }

    /** ikama_time "N" or "A-B" minutes after the adhan; prayer_type "1".."5" = fajr..isha, empty = any prayer. */
    private static boolean iqamaMatches(JsonObject m, String ikama, String prayerType) {
        if (ikama.isEmpty()) return true;
        String[] parts = ikama.split("-");
        double a = parse(parts[0]), b = parse(parts[parts.length - 1]);
        if (Double.isNaN(a) || Double.isNaN(b)) return true;
        int type = (int) parse(prayerType);
        JsonObject timing = obj(m, "timing");
        for (int i = 0; i < PRAYERS.length; i++) {
            if (type >= 1 && type <= PRAYERS.length && i != type - 1) continue;
            if ("1".equals(s(timing, PRAYERS[i] + "_is_fixed"))) continue;
            double minutes = num(timing, PRAYERS[i]);
            if (minutes >= Math.min(a, b) && minutes <= Math.max(a, b)) return true;
        }
        return false;
    }

    /** True when date_modified falls on or after the yyyy-MM-dd `since`; an empty or bad `since` takes all. */
    private static boolean changedSince(JsonObject m, String since) {
        LocalDate from = date(since), modified = date(s(m, "date_modified"));
        return from == null || modified == null || !modified.isBefore(from);
    }

    /** Records as answered: nearest first with distance when a location is given, else by id. */
    private JsonObject masjidList(List<JsonObject> records, JsonObject p, String emptyMessage) {
        double[] here = location(p);
        List<JsonObject> sorted = new ArrayList<>(records);
        sorted.sort(here == null ? Comparator.comparingDouble(m -> num(m, "masaajid_id"))
                : Comparator.comparingDouble(m -> km(here, m)));
        JsonArray out = new JsonArray();
        for (JsonObject m : sorted) out.add(view(m, here));
        return with(ok(out.size() == 0 ? emptyMessage : ""), "masaajid", out);
    }

    /** One record as the app reads it (app.data.Masjid / app.db.MasjidDbItem). */
    private JsonObject view(JsonObject m, double[] here) {
        JsonObject o = m.deepCopy();
        JsonObject zone = zoneOf(m);
        o.addProperty("area", s(zone, "zone_arabic"));
        o.addProperty("area_name", s(zone, "zone_name"));
        o.addProperty("governorate", governorateName(zone));
        o.addProperty("governorate_id", s(zone, "governorate_id"));
        for (String list : ITEM_LISTS) {
            JsonArray expanded = new JsonArray();
            for (String id : ids(m.get(list))) if (items.containsKey(id)) expanded.add(items.get(id).deepCopy());
            o.add(list, expanded);
        }
        JsonArray juma = new JsonArray();
        if (!s(m, "khatheeb_name").isEmpty()) {
            JsonObject khatheeb = new JsonObject();
            khatheeb.addProperty("id", s(m, "masaajid_id"));
            khatheeb.addProperty("name", s(m, "khatheeb_name"));
            khatheeb.addProperty("status", "1");
            juma.add(khatheeb);
        }
        o.add("juma_prayer", juma);
        o.add("name", obj(obj(data, "settings"), "section_names").deepCopy());
        double km = here == null ? Double.NaN : km(here, m);
        o.addProperty("distance", here == null ? "" : String.format(Locale.ROOT, "%.2f", km));
        o.addProperty("distance_in_meter", here == null ? "" : String.valueOf(Math.round(km * 1000)));
        return o;
    }

    private JsonObject darsView(JsonObject d, JsonObject m, JsonObject zone) {
        JsonObject o = d.deepCopy();
        o.addProperty("teacher_name", name("teachers", s(d, "teacher_id")));
        o.addProperty("book_name", name("books", s(d, "book_id")));
        o.addProperty("name", name("books", s(d, "book_id")));
        o.addProperty("category_name", name(obj(data, "dars_filter"), "categories", s(d, "category_id")));
        o.addProperty("prayer_time_name", name(obj(data, "dars_filter"), "prayer_times", s(d, "prayer_time")));
        o.addProperty("masjid_name", m == null ? "" : s(m, "masaajid_name_ar"));
        o.addProperty("location", s(zone, "zone_arabic"));
        JsonArray days = new JsonArray();
        List<String> names = new ArrayList<>();
        for (JsonElement e : arr(d, "days")) {
            JsonObject day = e.getAsJsonObject().deepCopy();
            day.addProperty("day", name(obj(data, "dars_filter"), "days", s(day, "day_id")));
            day.addProperty("duroos_id", s(d, "duroos_id"));
            names.add(s(day, "day"));
            days.add(day);
        }
        o.add("days", days);
        o.addProperty("days_name", String.join("، ", names));
        o.addProperty("time", days.size() == 0 ? "" : s(days.get(0).getAsJsonObject(), "time"));
        return o;
    }

    private String name(String list, String id) {
        return name(data, list, id);
    }

    private static String name(JsonObject in, String list, String id) {
        for (JsonElement e : arr(in, list)) if (s(e.getAsJsonObject(), "id").equals(id)) return s(e.getAsJsonObject(), "name");
        return "";
    }

    /** "2" (the Eid button) on 1-3 Shawwal and 10-13 Dhu al-Hijjah, else the setting (default "1"). */
    private String homeIconType(LocalDate today) {
        UmmalquraCalendar h = hijri(today);
        int month = h.get(Calendar.MONTH), day = h.get(Calendar.DAY_OF_MONTH);
        if ((month == UmmalquraCalendar.SHAWWAL && day <= 3) || (month == UmmalquraCalendar.THUL_HIJJAH && day >= 10 && day <= 13)) {
            return "2";
        }
        String setting = s(obj(data, "settings"), "home_icon_type");
        return setting.isEmpty() ? "1" : setting;
    }

    // ---------------------------------------------------------------- helpers

    /** latitude/longitude of the request (numbers or strings); null when missing, bad or both 0. */
    private static double[] location(JsonObject p) {
        double lat = num(p, "latitude"), lng = num(p, "longitude");
        if (Double.isNaN(lat) || Double.isNaN(lng) || (lat == 0 && lng == 0)) return null;
        return new double[]{lat, lng};
    }

    /** Haversine distance in km from here to the record's coordinates. */
    static double km(double[] here, JsonObject m) {
        double lat = Math.toRadians(num(m, "latitude")), lat0 = Math.toRadians(here[0]);
        double dLat = lat - lat0, dLng = Math.toRadians(num(m, "longitude") - here[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat0) * Math.cos(lat) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static UmmalquraCalendar hijri(LocalDate day) {
        UmmalquraCalendar c = new UmmalquraCalendar(TimeZone.getTimeZone(KUWAIT), ARABIC);
        c.setTime(Date.from(day.atTime(12, 0).atZone(KUWAIT).toInstant()));
        return c;
    }

    /** The request's `today` (yyyy-MM-dd, for tests) or the date in Kuwait now. */
    private static LocalDate today(JsonObject p) {
        LocalDate given = date(s(p, "today"));
        return given != null ? given : LocalDate.now(KUWAIT);
    }

    /** The yyyy-MM-dd at the start of the text (so "2026-01-02 10:00:00" works), or null. */
    private static LocalDate date(String text) {
        try {
            return text.length() < 10 ? null : LocalDate.parse(text.substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Lower case, no tashkeel, one alef, ta marbuta as ha, alef maqsura as ya, trimmed. */
    static String norm(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[\\u064B-\\u0652\\u0640]", "").replaceAll("[أإآ]", "ا")
                .replace('ة', 'ه').replace('ى', 'ي').trim();
    }

    /** Deep merge: objects merge key by key, anything else from `over` replaces. */
    private static JsonObject merge(JsonObject base, JsonObject over) {
        for (Map.Entry<String, JsonElement> e : over.entrySet()) {
            JsonElement old = base.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                base.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return base;
    }

    static JsonObject ok(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "1");
        r.addProperty("message", message);
        return r;
    }

    static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "0");
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject with(JsonObject r, String key, JsonElement value) {
        r.add(key, value);
        return r;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonElement any(JsonObject o, String... keys) {
        for (String k : keys) if (o.has(k) && !o.get(k).isJsonNull()) return o.get(k);
        return null;
    }

    /** A value as text: "" for missing or null, 5 and 5.0 as "5", arrays and objects as JSON. */
    static String s(JsonObject o, String key) {
        return str(o.get(key));
    }

    private static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (!e.isJsonPrimitive()) return e.toString();
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (!p.isNumber()) return p.getAsString().trim();
        BigDecimal n = p.getAsBigDecimal();
        return n.signum() == 0 ? "0" : n.stripTrailingZeros().toPlainString();
    }

    private static double num(JsonObject o, String key) {
        return parse(s(o, key));
    }

    private static double parse(String text) {
        try {
            return text.isEmpty() ? Double.NaN : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Ids from an array, a single value or a list written as text ("1,2" or "[1,2]"); empty ones dropped. */
    static Set<String> ids(JsonElement e) {
        Set<String> out = new LinkedHashSet<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.addAll(ids(x));
            return out;
        }
        String text = str(e);
        for (String part : text.replaceAll("[\\[\\]\"]", "").split(",")) {
            String id = part.trim();
            if (id.isEmpty()) continue;
            out.add(e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? id : str(numberOrText(id)));
        }
        return out;
    }

    /** "5.0" as 5 so ids compare alike whether sent as numbers or text. */
    private static JsonPrimitive numberOrText(String id) {
        try {
            return new JsonPrimitive(new BigDecimal(id));
        } catch (NumberFormatException e) {
            return new JsonPrimitive(id);
        }
    }
}
