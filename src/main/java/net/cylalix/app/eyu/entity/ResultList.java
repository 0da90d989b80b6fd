package net.cylalix.app.eyu.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResultList implements Serializable {
    private static final long serialVersionUID = 1L;
    private int page;
    private int records;
    private int total;
    private List<ResultItem> resultItems;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRecords() {
        return records;
    }

    public void setRecords(int records) {
        this.records = records;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ResultItem> getResultItems() {
        return resultItems;
    }

    public void setResultItems(List<ResultItem> resultItems) {
        this.resultItems = resultItems;
    }

    /**
     * Fills the given object in place, or a new one when null is passed. jsonObject itself must
     * not be null, since it is dereferenced unguarded.
     */
    public static ResultList paserResultList(ResultList resultList, JSONObject jsonObject) {
        if (resultList == null) {
            resultList = new ResultList();
        }
        // optInt gives 0 for a missing or non-numeric key, so an empty reply leaves page, records
        // and total at 0.
        resultList.setPage(jsonObject.optInt("page"));
        resultList.setRecords(jsonObject.optInt("records"));
        resultList.setTotal(jsonObject.optInt("total"));
        // If "rows" is absent or not an array, resultItems is left untouched. A reused object
        // therefore keeps its earlier rows.
        JSONArray jsonArray = jsonObject.optJSONArray("rows");
        if (jsonArray != null) {
            // The anonymous TypeToken subclass keeps the List<ResultItem> element type that
            // erasure drops. Without it Gson would build maps, not ResultItem objects.
            Type type = new TypeToken<List<ResultItem>>() {
            }.getType();
            // The org.json array is turned back into text because Gson parses strings. An empty
            // array "[]" yields an empty list.
            List<ResultItem> resultItems = new Gson().fromJson(jsonArray.toString(), type);
            resultList.setResultItems(resultItems);
        }
        return resultList;
    }

}
