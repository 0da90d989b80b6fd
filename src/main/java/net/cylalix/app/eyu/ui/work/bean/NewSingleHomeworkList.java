/*
 * Parses a response into desc, result and a list of NewHomeWorkItem built from the
 * "hwGuidanceList" array inside "data". It fills a given or new holder.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业批改 布置给自己
 * 
 * */
public class NewSingleHomeworkList implements Serializable
{

    private static final long serialVersionUID = 1L;
    private String desc;
    private String result;

    private List<NewHomeWorkItem> homeWorkItems;

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public List<NewHomeWorkItem> getHomeWorkItems()
    {
        return homeWorkItems;
    }

    public void setHomeWorkItems(List<NewHomeWorkItem> homeWorkItems)
    {
        this.homeWorkItems = homeWorkItems;
    }

    /**
     * Fields are set in order. If parsing "data" fails, desc and result are already stored, while
     * homeWorkItems keeps its previous value.
     */
    public static NewSingleHomeworkList paserHomeWorkList(NewSingleHomeworkList homeWorkList,
            JSONObject jsonObject)
    {

        if (homeWorkList == null)
            homeWorkList = new NewSingleHomeworkList();
        try
        {
            homeWorkList.setDesc( jsonObject.optString("desc"));
            homeWorkList.setResult( jsonObject.optString("result"));
            // optString returns a JSONObject value as its JSON text, so rebuilding it here accepts
            // "data" both as a nested object and as a string holding object text. Anything else
            // makes the constructor throw JSONException, which is caught below.
            JSONObject dataObject = new JSONObject(jsonObject.optString("data"));
            JSONArray jsonArray = dataObject.optJSONArray("hwGuidanceList");

            List<NewHomeWorkItem> newHomeWorkItemList = new ArrayList<NewHomeWorkItem>();

            if (jsonArray != null)
            {
                NewHomeWorkItem newHomeWorkItem;
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    newHomeWorkItem = NewHomeWorkItem.parserNewHomeWorkItem(jsonArray.optJSONObject(i));
                    newHomeWorkItemList.add(newHomeWorkItem);
                }
                // Set only when the array is present. An absent "hwGuidanceList" leaves
                // homeWorkItems as it was rather than setting an empty list.
                homeWorkList.setHomeWorkItems(newHomeWorkItemList);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return homeWorkList;

    }

}
