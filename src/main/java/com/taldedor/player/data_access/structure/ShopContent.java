/*
 * Holds one shop item's catalogue data built from a server JSON object by parse, which reads id
 * and name as required keys and every other key only when present. Several keys arrive as JSON
 * text; their setters keep them as raw JSONArrays, and getters such as getSubjects, getSysTags and
 * getScreenshots decode them afresh on every call. Cover-link getters return the WebP thumbnail
 * form unless asked for the raw link. parseOwnData later merges per-user product data into the
 * product list that parse filled, so parse must have set products first.
 */
package com.taldedor.player.data_access.structure;


import com.taldedor.player.utils.LabelItem;
import com.taldedor.player.utils.ShopUtils;
import com.taldedor.player.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents common attributes of a shop content
 */
public class ShopContent extends Content {
    public static final String TAG = "TALDEDOR_SHOP_CONTENT";
    /**
     * Start as empty strings so isGroupContent can call equals on them when parse never saw the
     * group keys.
     */
    private String groupName = "", groupId = "", contentDemoLink = "";
    /**
     * Stays true until parseOwnData sees both validation flags.
     */
    private boolean allowDownload = true;
    private String adminAvatarUrl;
    private long adminId;
    private String adminName;
    /**
     * Filled from the same content_demo_link key as contentDemoLink, so after parse both hold the
     * same string.
     */
    private String DemoLink;
    /**
     * typeId is written by setContentTypeId and read by getContentTypeId, which getMainPerson
     * compares against ContentType ordinals.
     */
    private int discount, formatBinaryID, minDiscountedPrice, minPrice,
            printedPrice, typeId;
    /**
     * userId stays 0 when related_user is absent or its id is empty.
     */
    private long userId, visitCount;
    /**
     * rateMine is only ever set through setMyRate; parse leaves it at 0.
     */
    private float rateAverage, rateMine;
    private int rateCount;
    private ArrayList<ShopProduct> products;
    private String ToC;
    private String smallCoverLink;
    private String description;
    private String imageDemoLink;
    /**
     * These four arrays keep the raw decoded JSON; their getters walk them on each call, so a
     * getter result never goes stale after a setter runs.
     */
    private JSONArray shotScreenUrl;
    private JSONArray sysTags;
    private JSONArray subjects;
    private JSONArray tags;
    private String userName;
    private String userLogo;
    private String smallBackCoverLink;
    private String largeCoverLink;
    private String largeBackCoverLink;
    private String xLargeCoverLink;
    private String xLargeBackCoverLink;
    private String name;

    /**
     * Only id and name are required; a missing one throws JSONException, while an absent optional
     * key leaves that field at its default.
     */
    public static ShopContent parse(JSONObject data) throws JSONException {
        ShopContent c = new ShopContent();

        c.setId(data.getInt("id"));
        c.setName(data.getString("name"));
        if (data.has("subtitle")) {
            c.setSubtitle(data.getString("subtitle"));
        }
        // Once related_user exists, its id, name and logo_url keys must all be present or
        // getString throws; empty values are just skipped.
        if (data.has("related_user")) {
            if (!StringUtils.isEmpty(data.getJSONObject("related_user").getString("id"))) {
                // The id is text parsed with Long.valueOf, so a non-numeric id leaves parse as
                // NumberFormatException rather than JSONException.
                c.setUserId(Long.valueOf(data.getJSONObject("related_user").getString("id")));
            }
            if (!StringUtils.isEmpty(data.getJSONObject("related_user").getString("name"))) {
                c.setUserName(data.getJSONObject("related_user").getString("name"));
            }

            if (!StringUtils.isEmpty(data.getJSONObject("related_user").getString("logo_url"))) {
                c.setUserLogo(data.getJSONObject("related_user").getString("logo_url"));
            }
        }

        if (data.has("content_demo_link")) {
            c.setContentDemoLink(data.getString("content_demo_link"));
        }

        if (data.has("description")) {
            c.setDescription(data.getString("description"));
        }

        // Group fields are set only when both keys exist, so isGroupContent keeps seeing empty
        // strings when one is missing.
        if (data.has("group_id") && data.has("group_name")) {
            c.setGroupId(data.getString("group_id"));
            c.setGroupName(data.getString("group_name"));
        }

        if (data.has("discount_max_percent")) {
            c.setDiscount(data.getInt("discount_max_percent"));
        }

        if (data.has("type_id")) {
            c.setContentTypeId(data.getInt("type_id"));
        }

        if (data.has("product_states")) {
            c.setState(data.getInt("product_states"));
        }

        if (data.has("rate")) {
            // The rate value is itself JSON text and is parsed a second time, e.g.
            // {"count":3,"avg":4.5} gives rateCount 3 and rateAverage 4.5f; both keys are then
            // required.
            JSONObject rate = new JSONObject(data.getString("rate"));
            c.setRateCount(rate.getInt("count"));
            c.setRateAverage((float) rate.getDouble("avg"));
        }

        if (data.has("type_id")) {
            c.setTypeId(data.getInt("type_id"));
        }
        // products, systags, subjects, more_links and tags arrive as JSON text that the setters
        // re-parse; malformed text throws JSONException, except for systags, whose setter swallows
        // the error.
        if (data.has("products")) {
            c.setProducts(data.getString("products"));
        }
        if (data.has("people")) {
            c.setPeople(data.getString("people"));
        }
        if (data.has("attributes")) {
            c.setAttributes(data.getString("attributes"));
        }

        if (data.has("systags")) {
            c.setSysTags(data.getString("systags"));
        }
        if (data.has("subjects")) {
            c.setSubjects(data.getString("subjects"));
        }

        if (data.has("content_demo_image_link")) {
            c.setImageDemoLink(data.getString("content_demo_image_link"));
        }
        if (data.has("content_demo_link")) {
            c.setDemoLink(data.getString("content_demo_link"));
        }

        if (data.has("more_links")) {
            c.setShotScreenUrl(data.getString("more_links"));
        }

        if (data.has("tags")) {
            c.setTags(data.getString("tags"));
        }
        if (data.has("toc")) {
            c.setToC(data.getString("toc"));
        }

        // Cover links are assigned without a presence check; the stored values stay raw and only
        // the getters convert them.
        c.setSmallCoverLink(ShopUtils.getStringOrNull(data, "cover_link"));
        c.setSmallBackCoverLink(ShopUtils.getStringOrNull(data, "back_cover_link"));
        c.setLargeCoverLink(ShopUtils.getStringOrNull(data, "large_cover_link"));
        c.setLargeBackCoverLink(ShopUtils.getStringOrNull(data, "large_back_cover_link"));
        c.setXLargeCoverLink(ShopUtils.getStringOrNull(data, "xlarge_cover_link"));
        c.setXLargeBackCoverLink(ShopUtils.getStringOrNull(data, "xlarge_back_cover_link"));

        if (data.has("format_binary_id")) {
            c.setFormatBinaryID(data.getInt("format_binary_id"));
        }

        if (data.has("price")) {
            c.setPrintedPrice(data.getInt("price"));
        }

        if (data.has("min_discounted_price")) {
            c.setMinDiscountedPrice(data.getInt("min_discounted_price"));
        }

        if (data.has("min_price")) {
            c.setMinPrice(data.getInt("min_price"));
        }

        // Admin fields keep their defaults (0 or null) when the keys are absent.
        if (data.has("admin_id")) {
            c.setAdminId(data.getLong("admin_id"));
        }

        if (data.has("visit_count")) {
            c.setVisitCount(data.getLong("visit_count"));
        }

        if (data.has("admin_name")) {
            c.setAdminName(data.getString("admin_name"));
        }

        if (data.has("admin_logo_url")) {
            c.setAdminAvatarUrl(data.getString("admin_logo_url"));
        }
        return c;
    }

    /**
     * A null array gives an empty list; an element lacking id or name is skipped while the others
     * are kept in order.
     */
    private static ArrayList<LabelItem> tagParser(JSONArray data) {
        ArrayList<LabelItem> ts = new ArrayList<LabelItem>();
        if (data != null) {
            for (int index = 0; index < data.length(); index++) {
                try {
                    LabelItem t = new LabelItem();
                    t.code = data.getJSONObject(index).getString("id");
                    t.displayName = data.getJSONObject(index)
                            .getString("name");
                    ts.add(t);
                } catch (JSONException x) {
                    x.getMessage();
                }
            }
        }
        return ts;
    }

    public String getAdminAvatarUrl() {
        return adminAvatarUrl;
    }

    public void setAdminAvatarUrl(String adminAvatarUrl) {
        this.adminAvatarUrl = adminAvatarUrl;
    }

    public long getAdminId() {
        return adminId;
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getContentDemoLink() {
        return contentDemoLink;
    }

    public void setContentDemoLink(String contentDemoLink) {
        this.contentDemoLink = contentDemoLink;
    }

    public int getContentTypeId() {
        return typeId;
    }

    public void setContentTypeId(int ContentTypeId) {
        this.typeId = ContentTypeId;
    }

    public String getDemoLink() {
        return DemoLink;
    }

    public void setDemoLink(String demoLink) {
        DemoLink = demoLink;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public void setDescription(String desc) {
        this.description = desc;
    }


    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    /**
     * True only for a positive percentage; the default 0 and negative values count as no discount.
     */
    public boolean hasDiscount() {
        return this.discount > 0;
    }

    public int getFormatBinaryID() {
        return formatBinaryID;
    }

    public void setFormatBinaryID(int formatBinaryID) {
        this.formatBinaryID = formatBinaryID;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * A group needs both fields non-empty, with groupId not "0" and groupName not "-" after
     * trimming; e.g. groupId " 0 " is no group, but groupId "  " passes the empty check, which
     * does not trim.
     */
    public boolean isGroupContent() {
        if (!groupId.equals("") && !groupId.trim().equals("0")
                && !groupName.equals("") && !groupName.trim().equals("-")) {
            return true;
        } else {
            return false;
        }
    }

    public String getImageDemoLink() {
        return imageDemoLink;
    }

    public void setImageDemoLink(String imageDemoLink) {
        this.imageDemoLink = imageDemoLink;
    }

    public JSONArray getShotScreenUrl() {
        return shotScreenUrl;
    }

    /**
     * Decodes shotScreenUrl on each call; a failure on any element discards the whole list and
     * returns an empty one, unlike the subject getters that skip a single entry.
     */
    public ArrayList<Screenshot> getScreenshots() {
        try {
            JSONArray a = this.shotScreenUrl;
            ArrayList<Screenshot> ss = new ArrayList<Screenshot>();
            if (a != null) {
                for (int i = 0; i < a.length(); i++) {
                    Screenshot s = Screenshot.parse(a.getJSONObject(i));
                    ss.add(s);
                }
            }
            return ss;
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
        }
        return new ArrayList<Screenshot>();
    }

    /**
     * Malformed text throws before the assignment, leaving the previous array in place.
     */
    public void setShotScreenUrl(String shotScreenUrl) throws JSONException {
        this.shotScreenUrl = new JSONArray(shotScreenUrl);
    }

    /**
     * Returns null when there are no people, when the type id matches none of Book, Movie or
     * Music, or when no person's role bits fit that type.
     */
    public Person getMainPerson() {
        if (this.getPeople() == null)
            return null;

        ArrayList<Person> people = this.getPeople();

        ContentType contentType = ContentType.Unknown;
        // Type ids are matched against enum declaration positions, so reordering ContentType's
        // constants changes which id means which type.
        if (this.getContentTypeId() == ContentType.Book.ordinal()) {
            contentType = ContentType.Book;
        } else if (this.getContentTypeId() == ContentType.Movie.ordinal()) {
            contentType = ContentType.Movie;
        } else if (this.getContentTypeId() == ContentType.Music.ordinal()) {
            contentType = ContentType.Music;
        }

        // The first person whose role bits fit the content type is the main one
        for (Person p : people) {
            // && binds tighter than ||, so each bit test pairs only with its own content type: a
            // role containing 0x8000 matches a book but not a music item.
            if ((p.role & 0x2) == 0x2 && contentType == ContentType.Book
                    || (p.role & 0x8000) == 0x8000
                    && contentType == ContentType.Book
                    || (p.role & 0x800000) == 0x800000
                    && contentType == ContentType.Music
                    || (p.role & 0x100000) == 0x100000
                    && contentType == ContentType.Movie) {
                return p;
            }
        }
        return null;
    }

    public String getToc() {
        return ToC;
    }

    public void setToC(String toc) {
        this.ToC = toc;
    }

    /**
     * The no-argument cover getters return the WebP form from ShopUtils.toWebpUrl; pass false to
     * get the stored link unchanged.
     */
    public String getSmallBackCoverLink() {
        return getSmallBackCoverLink(true);
    }

    public String getSmallBackCoverLink(boolean thumb) {
        if (thumb)
            return ShopUtils.toWebpUrl(smallBackCoverLink);
        else
            return smallBackCoverLink;
    }

    public void setSmallBackCoverLink(String smallBackCoverLink) {
        this.smallBackCoverLink = smallBackCoverLink;
    }

    public String getSmallCoverLink() {
        return getSmallCoverLink(true);
    }

    public String getSmallCoverLink(boolean thumb) {
        if (thumb)
            return ShopUtils.toWebpUrl(smallCoverLink);
        else
            return smallCoverLink;
    }

    public void setSmallCoverLink(String smallCoverLink) {
        this.smallCoverLink = smallCoverLink;
    }

    public String getLargeBackCoverLink() {
        return getLargeBackCoverLink(true);
    }

    public String getLargeBackCoverLink(boolean thumb) {
        if (thumb)
            return ShopUtils.toWebpUrl(largeBackCoverLink);
        else
            return largeBackCoverLink;
    }

    public void setLargeBackCoverLink(String largeBackCoverLink) {
        this.largeBackCoverLink = largeBackCoverLink;
    }

    public String getLargeCoverLink() {
        return getLargeCoverLink(true);
    }

    public String getLargeCoverLink(boolean thumb) {
        if (thumb)
            return ShopUtils.toWebpUrl(largeCoverLink);
        else
            return largeCoverLink;
    }

    public void setLargeCoverLink(String largeCoverLink) {
        this.largeCoverLink = largeCoverLink;
    }

    /**
     * Same pattern as the other cover getters: thumb true routes the stored link through
     * toWebpUrl, false returns it as stored.
     */
    public String getXLargeCoverLink() {
        return getXLargeCoverLink(true);
    }

    public String getXLargeCoverLink(boolean thumb) {
        if (thumb)
            return ShopUtils.toWebpUrl(xLargeCoverLink);
        else
            return xLargeCoverLink;
    }

    public void setXLargeCoverLink(String xLargeCoverLink) {
        this.xLargeCoverLink = xLargeCoverLink;
    }

    public String getXLargeBackCoverLink() {
        return getXLargeBackCoverLink(true);
    }

    public String getXLargeBackCoverLink(boolean thumb) {
        if (thumb)
            return ShopUtils.toWebpUrl(xLargeBackCoverLink);
        else
            return xLargeBackCoverLink;
    }

    public void setXLargeBackCoverLink(String xLargeBackCoverLink) {
        this.xLargeBackCoverLink = xLargeBackCoverLink;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public int getPrintedPrice() {
        return printedPrice;
    }

    public void setPrintedPrice(int printedPrice) {
        this.printedPrice = printedPrice;
    }

    public boolean isAllowDownload() {
        return allowDownload;
    }

    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    public ArrayList<ShopProduct> getProducts() {
        return products;
    }

    /**
     * Replaces the whole list; one element that fails ShopProduct.parse throws and leaves the
     * previous list untouched.
     */
    public void setProducts(String pProducts) throws JSONException {
        JSONArray products = new JSONArray(pProducts);
        ArrayList<ShopProduct> sps = new ArrayList<ShopProduct>();
        for (int i = 0; i < products.length(); i++) {
            ShopProduct sp = ShopProduct.parse(products.getJSONObject(i));
            sps.add(sp);
        }
        this.products = sps;
    }

    /**
     * Each subjects entry is itself JSON text of an array; only the name of its last element
     * becomes the entry's string, empty arrays add nothing and malformed entries are skipped.
     */
    public ArrayList<String> getSubjectString() {
        ArrayList<String> subjectStringList = new ArrayList<String>();
        String aSubjectString;
        if (this.subjects != null) {
            for (int i = 0; i < this.subjects.length(); i++) {
                try {
                    JSONArray sar = new JSONArray(subjects.getString(i));
                    aSubjectString = "";
                    if (sar.length() > 0) {
                        aSubjectString += "، "
                                + sar.getJSONObject(sar.length() - 1).getString(
                                "name");
                    }
                    if (aSubjectString.length() > 0) {
                        subjectStringList.add(aSubjectString
                                .substring(1));
                    }
                } catch (JSONException x) {
                    x.getMessage();
                    x.fillInStackTrace();
                }
            }
        }
        return subjectStringList;
    }

    /**
     * Yields one inner list per subject entry that parses fully, keeping every element with its
     * id and name, in order.
     */
    public ArrayList<ArrayList<SubjectModel>> getSubjectStringForShopContentDetail() {
        ArrayList<ArrayList<SubjectModel>> subjectModelListList = new ArrayList<ArrayList<SubjectModel>>();
        ArrayList<SubjectModel> subjectModelList = null;
        if (this.subjects != null) {
            for (int i = 0; i < this.subjects.length(); i++) {
                try {
                    JSONArray sar = new JSONArray(subjects.getString(i));
                    // A fresh inner list per entry, so lists already added are not changed by
                    // later entries.
                    subjectModelList = new ArrayList<SubjectModel>();
                    for (int j = 0; j < sar.length(); j++) {
                        SubjectModel subjectModel = new SubjectModel();
                        JSONObject jsonObject = sar.getJSONObject(j);
                        subjectModel.subjectId = jsonObject.getInt("id");
                        subjectModel.subjectString = jsonObject.getString("name");
                        subjectModelList.add(subjectModel);
                    }
                } catch (JSONException x) {
                    x.getMessage();
                    x.fillInStackTrace();
                    continue;
                }
                // Only reached when the whole entry parsed, so a failed entry adds nothing.
                subjectModelListList.add(subjectModelList);
            }
        }
        return subjectModelListList;
    }

    /**
     * Flattens all entries into one list and drops repeats by id, keeping the first, e.g. entries
     * [[1,5],[1,7]] give ids 1, 5, 7. If an element fails mid-entry, that entry's earlier elements
     * stay and the rest are skipped.
     */
    public ArrayList<Subject> getSubjects() {
        ArrayList<Subject> subjects = new ArrayList<Subject>();
        if (this.subjects != null) {
            for (int i = 0; i < this.subjects.length(); i++) {
                try {
                    JSONArray sar = new JSONArray(this.subjects.getString(i));
                    for (int j = 0; j < sar.length(); j++) {
                        Subject subject = Subject.parse(sar.getJSONObject(j));
                        boolean isDuplicate = false;
                        for (Subject desiredSubject : subjects) {
                            if (subject.id == desiredSubject.id) {
                                isDuplicate = true;
                                break;
                            }
                        }
                        if (!isDuplicate)
                            subjects.add(subject);
                    }
                } catch (JSONException x) {
                    x.getMessage();
                    x.fillInStackTrace();
                }
            }
        }
        return subjects;
    }

    public void setSubjects(String subjects) throws JSONException {
        this.subjects = new JSONArray(subjects);
    }

    // SysTags
    public void setSysTags(String tags) {
        try {
            sysTags = new JSONArray(tags);
        } catch (JSONException x) {
            x.getMessage();
            x.fillInStackTrace();
        }

    }

    // SysTags
    public ArrayList<String> getSysTags() {
        ArrayList<String> alSysTags = new ArrayList<String>();
        String SysTags;
        if (this.sysTags != null) {
            for (int i = 0; i < this.sysTags.length(); i++) {
                try {
                    JSONArray sar = new JSONArray(sysTags.getString(i));
                    SysTags = "";
                    for (int j = 0; j < sar.length(); j++) {
                        SysTags += "/"
                                + sar.getJSONObject(j).getString("name");
                    }
                    if (SysTags.length() > 0) {
                        alSysTags.add(SysTags.substring("/".length()));
                    }
                } catch (JSONException x) {
                    x.getMessage();
                    x.fillInStackTrace();
                }
            }
        }
        return alSysTags;
    }

    /**
     * Tags from all entries go into one flat list, so pairing can cross entry boundaries; an entry
     * that fails mid-way keeps the elements it parsed before the failure.
     */
    public ArrayList<SysTagArray> getSysTagsArray() {
        ArrayList<SysTagArray> tagArrayList = new ArrayList<SysTagArray>();
        JSONArray systags = this.sysTags;
        ArrayList<SysTag> sysTagsList = new ArrayList<SysTag>();
        if (systags != null) {
            for (int i = 0; i < systags.length(); i++) {
                try {
                    JSONArray sar = new JSONArray(systags.getString(i));
                    for (int j = 0; j < sar.length(); j++) {
                        SysTag t = SysTag.parse(sar.getJSONObject(j));
                        sysTagsList.add(t);
                    }
                } catch (JSONException e) {
                }
            }
        }
        // A tag followed by its child forms a name/value pair
        int i = 0;
        while (i < sysTagsList.size()) {
            // Checks each adjacent pair, stepping by one: tags A(id 10), B(parent 10), C(id 20)
            // give one pair A=B, and a chain A to B to C gives both A=B and B=C. The size check
            // stops the last tag from reading past the end.
            if (i + 1 != sysTagsList.size()
                    && sysTagsList.get(i).id == sysTagsList.get(i + 1).parentId) {
                SysTagArray sta = new SysTagArray();
                sta.id = sysTagsList.get(i).id;
                sta.name = sysTagsList.get(i).name;
                sta.value = sysTagsList.get(i + 1).name;
                tagArrayList.add(sta);
            }
            i++;
        }
        return tagArrayList;
    }

    public ArrayList<LabelItem> getTags() {
        return tagParser(tags);
    }

    public void setTags(String pTags) throws JSONException {
        this.tags = new JSONArray(pTags);
    }

    public int getMinDiscountedPrice() {
        return minDiscountedPrice;
    }

    public void setMinDiscountedPrice(int minDiscountedPrice) {
        this.minDiscountedPrice = minDiscountedPrice;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    @Override
    public float getRateAverage() {
        return rateAverage;
    }

    @Override
    public void setRateAverage(float rateAverage) {
        this.rateAverage = rateAverage;
    }

    @Override
    public int getRateCount() {
        return rateCount;
    }

    @Override
    public void setRateCount(int rateCount) {
        this.rateCount = rateCount;
    }

    @Override
    public float getMyRate() {
        return rateMine;
    }

    @Override
    public void setMyRate(float myRate) {
        rateMine = myRate;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public long getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(long visitCount) {
        this.visitCount = visitCount;
    }

    /**
     * Tests the bit with value 2 in formatBinaryID: 3 gives true and 4 gives false.
     */
    public boolean isAudioBook() {
        return (getFormatBinaryID() & 2) == 2;
    }

    /**
     * Runs the superclass parse first, then merges products by id: a known product takes the new
     * per-user data, and an unknown one is parsed, filled and appended. products must already be
     * non-null, i.e. set by parse, or the inner loop throws NullPointerException; a missing
     * products key throws JSONException after the superclass step has already run.
     */
    public void parseOwnData(JSONObject jData, boolean isFavorite) throws JSONException {

        super.parseOwnData(jData);

        JSONArray jProducts = new JSONArray(jData.getString("products"));

        ArrayList<ShopProduct> nShopProducts = new ArrayList<ShopProduct>();
        for (int i = 0; i < jProducts.length(); i++) {
            boolean srvExists = false;
            for (ShopProduct shopProduct : products) {
                if (shopProduct.getProductId() == jProducts.getJSONObject(i).getInt(
                        "id")) {
                    shopProduct.parseOwnData(jProducts.getJSONObject(i));
                    srvExists = true;
                    break;
                }
            }
            if (!srvExists) {
                ShopProduct shopProduct = ShopProduct.parse(jProducts.getJSONObject(i));
                shopProduct.parseOwnData(jProducts.getJSONObject(i));
                nShopProducts.add(shopProduct);
            }
        }
        // New products are appended only after the loop, so the inner loop matches against the
        // original list alone; two incoming entries with the same new id therefore both get added.
        products.addAll(nShopProducts);

        // Download is allowed when either email or mobile is validated; if either flag is missing,
        // it resets to true.
        if (jData.has("mobile_validated") && jData.has("email_validated")) {
            this.allowDownload = jData.getBoolean("email_validated") || jData.getBoolean("mobile_validated");
        } else {
            this.allowDownload = true;
        }

    }

}
