/*
 * Fetches the category list as JSON and turns each entry of result into a CategoryModel holding
 * its title and url. A null reply, a missing result or a failure before the loop returns null. A
 * bad entry ends the loop through the outer catch.
 */
package com.ralsadex.pustaka.parser;

import android.content.Context;
import android.util.Log;

import com.ralsadex.pustaka.model.CategoryModel;
import com.ralsadex.pustaka.utils.MHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryJsonParser {

    final static public String TAG = CategoryJsonParser.class.getName();

    public static List<CategoryModel> getItemList(Context context, String url) {

        List<CategoryModel> categories = null;
        try{

            MHttpClient client = new MHttpClient();
            // send to server
            String jsonString = client.getJsonResponse(url);

            // A null reply gives null rather than an empty list.
            if(jsonString == null)
                   return null;

            JSONObject jsObj = new JSONObject(jsonString);
            if(jsObj == null || jsObj.isNull("result"))
                return null;

            JSONArray jsArray = jsObj.getJSONArray("result");
            if(jsArray == null)
                return null;

            categories = new ArrayList<CategoryModel>();
            // A missing title or url in entry i jumps to the catch. Entries 0 to i-1 are already
            // in the list and are returned.
            for(int i = 0; i < jsArray.length(); i++) {
                JSONObject jsonItem = jsArray.getJSONObject(i);

                CategoryModel category = new CategoryModel();
                category.setTitle(jsonItem.getString("title"));
                category.setUrl(jsonItem.getString("url"));

                categories.add(category);
            }

        }catch (Exception e){
            Log.e(TAG, "Exception >> " + e.getMessage());
        }

        // Null, a partial list, or the full list, depending on where parsing stopped.
        return categories;

    }
}
