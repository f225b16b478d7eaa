/*
 * Describes one search filter parsed from JSON: its kind (list, text, radio or checklist), its
 * labels and operator, and a list of FilterOption choices. parse maps the type string to a
 * constant and builds the options from "options", or else from "data". For every type except
 * checklist it puts a synthetic "all" option with id "-1" first. Selection starts at index 0, with
 * the default value from getDefaultValue. getQuery then builds a request fragment with a %s slot
 * for the chosen value.
 */
package com.taldedor.player.data_access.structure;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterData {

    public static final String TAG = "FILTER_DATA";

    private String name = "";
    private String title = "";
    private String description = "";
    private String operator = "";
    /**
     * Null until parse finds options or data, or until setOptions is called; hasData tests exactly
     * this.
     */
    private ArrayList<FilterOption> options;
    private String requestParam = "";
    private int id;
    /**
     * An unrecognised type string leaves this at 0, which matches none of the four constants.
     */
    private int type;
    /**
     * Unlike the string fields above, this stays null when the JSON has no "value".
     */
    private String value;

    public static final int LIST = 1;
    public static final int TEXT = 2;
    public static final int RADIO = 3;
    public static final int CHECKLIST = 4;

    /**
     * Index into options, not an option id.
     */
    private int selectedId;
    private String selectedValue = "";

    /**
     * For list and radio filters with options, returns the id of the first option, which after
     * parse is the "all" entry "-1". Text or checklist filters, or a filter without options, give
     * "".
     */
    private static String getDefaultKey(FilterData filterData) {
        if (filterData.hasData()) {
            int type = filterData.getType();
            switch (type) {
                case LIST:
                case RADIO:
                    return
                            filterData.getOptions().get(0).getId();
            }
        }
        return "";
    }

    /**
     * Same choice as getDefaultKey but returns the title. A NullPointerException, for example from
     * a null filterData, ends in "".
     */
    public static String getDefaultValue(FilterData filterData) {
        try {
            if (filterData.hasData()) {
                int type = filterData.getType();
                switch (type) {
                    case LIST:
                    case RADIO:
                        return
                                filterData.getOptions().get(0).getTitle();
                }
            }
        } catch (NullPointerException e) {
            e.getMessage();
            e.fillInStackTrace();
        }
        return "";
    }

    public static FilterData parse(JSONObject j) throws JSONException {
        FilterData result = new FilterData();

        // "type" is required: getString throws JSONException when it is missing.
        if (j.getString("type").equals("list")) {
            result.type = LIST;
        } else if (j.getString("type").equals("text")) {
            result.type = TEXT;
        } else if (j.getString("type").equals("radio")) {
            result.type = RADIO;
        } else if (j.getString("type").equals("checklist")) {
            result.type = CHECKLIST;
        }

        if (j.has("id"))
            result.id = j.getInt("id");
        if (j.has("value"))
            result.value = j.getString("value");
        if (j.has("name"))
            result.name = j.getString("name");
        if (j.has("title"))
            result.title = j.getString("title");
        if (j.has("description"))
            result.description = j.getString("description");
        if (j.has("op"))
            result.operator = j.getString("op");
        // Options are built when either key holds a non-empty value; "options" wins over "data"
        // when both do.
        if ((j.has("options") && !StringUtils.isEmpty(j.getString("options"))
                || (j.has("data") && !StringUtils.isEmpty(j.getString("data"))))) {
            result.options = new ArrayList<>();
            JSONArray array;
            if (j.has("options") && !StringUtils.isEmpty(j.getString("options"))) {
                array = j.getJSONArray("options");
            } else {
                array = j.getJSONArray("data");
            }

            // A server list of two options becomes three entries here, with "all" at index 0,
            // except for checklist filters.
            FilterOption allFilterOption = new FilterOption();
            if (result.type != CHECKLIST){
                allFilterOption.setId("-1");
                allFilterOption.setTitle(PlayerApp.context.getString(R.string.player_lbl_category_all));
                result.options.add(allFilterOption);
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                FilterOption desc = new FilterOption();
                if (json.has("id"))
                    desc.setId(json.getString("id"));
                if (json.has("name"))
                    desc.setTitle(json.getString("name"));
                // When an option has both "name" and "title", title wins because it is set last.
                if (json.has("title"))
                    desc.setTitle(json.getString("title"));
                if (json.has("request_params"))
                    desc.setRequestParams(json.getString("request_params"));
                if (json.has("is_checked"))
                    desc.setChecked(json.getBoolean("is_checked"));
                result.options.add(desc);
            }
            // For list and radio filters this is the "all" label; for text and checklist filters
            // it is "".
            result.selectedValue = getDefaultValue(result);
            result.selectedId = 0;
        }
        // Read whether or not options were found.
        if (j.has("request_params")) result.requestParam = j.getString("request_params");

        return result;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOperator() {
        return operator;
    }

    public ArrayList<FilterOption> getOptions() {
        return options;
    }

    public String getQuery() {
        // For name "year", operator "eq" and requestParam "x" this gives
        // "filter=year||eq||%s&filter=x"; the caller fills %s with the selected value.
        return "filter=" + this.name + "||" + this.operator + "||%s" + getRequestParam();
    }

    public String getRequestParam() {
        // matches("") is true only for the empty string, so an empty requestParam adds nothing to
        // the query.
        return !requestParam.matches("") ? "&filter=" + requestParam : requestParam;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean hasData() {
        return options != null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptions(ArrayList<FilterOption> options) {
        this.options = options;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
