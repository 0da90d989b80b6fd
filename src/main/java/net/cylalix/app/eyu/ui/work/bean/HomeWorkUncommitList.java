/*
 * Splits a response's "data" object into two lists of HomeWorUncommitkItem, taken from its
 * "noCommit" and "commit" arrays, and stores them on a given or new holder. Gson turns each array
 * into typed items by reflection.
 */
package net.cylalix.app.eyu.ui.work.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业批改
 * 
 * */
public class HomeWorkUncommitList implements Serializable
{

    private static final long serialVersionUID = 1L;

    private List<HomeWorUncommitkItem> uncommitkItems;
    private List<HomeWorUncommitkItem> commitkItems;


    public List<HomeWorUncommitkItem> getCommitkItems()
    {
        return commitkItems;
    }

    public void setCommitkItems(List<HomeWorUncommitkItem> commitkItems)
    {
        this.commitkItems = commitkItems;
    }

    public List<HomeWorUncommitkItem> getUncommitkItems()
    {
        return uncommitkItems;
    }

    public void setUncommitkItems(List<HomeWorUncommitkItem> uncommitkItems)
    {
        this.uncommitkItems = uncommitkItems;
    }

    /**
     * The holder passed in is filled in place and returned, and null creates a new one. If a key
     * is absent or not an array, the list for that key is left as it was, so a reused holder keeps
     * its earlier list for that key.
     */
    public static HomeWorkUncommitList paserHomeWorkList(HomeWorkUncommitList homeWorkList,
            JSONObject jsonObject)
    {

        if (homeWorkList == null)
            homeWorkList = new HomeWorkUncommitList();
        JSONObject jObject;
        try
        {
            // getJSONObject throws JSONException when "data" is missing or not an object. The
            // catch below prints it and returns the holder untouched.
            jObject = jsonObject.getJSONObject("data");

            JSONArray jsonArray = jObject.optJSONArray("noCommit");

            if (jsonArray != null)
            {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds HomeWorUncommitkItem objects rather than untyped maps.
                Type type = new TypeToken<List<HomeWorUncommitkItem>>() {
                }.getType();
                List<HomeWorUncommitkItem> homeWorkItems = gson.fromJson(jsonArray.toString(),
                        type);
                homeWorkList.setUncommitkItems(homeWorkItems);
            }

            JSONArray jsonArray2 = jObject.optJSONArray("commit");

            if (jsonArray2 != null)
            {
                Gson gson = new Gson();
                Type type = new TypeToken<List<HomeWorUncommitkItem>>() {
                }.getType();
                List<HomeWorUncommitkItem> homeWorkItems = gson.fromJson(jsonArray2.toString(),
                        type);
                homeWorkList.setCommitkItems(homeWorkItems);

            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return homeWorkList;

    }

}
