/*
 * Fetches one category's catalog page as JSON through MHttpClient and turns each entry of result
 * into a CatalogModel. The models are returned in a GalleryModel whose next-page URL comes from
 * more. Before building an item it looks up the local database by the item's expected PDF path. An
 * item already recorded as installed is kept as stored. Any other item is rebuilt from the JSON
 * and marked not installed. A bad item drops only itself, while a failure outside the loop ends
 * the parse.
 */
package com.ralsadex.pustaka.parser;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.CatalogModel;
import com.ralsadex.pustaka.model.CategoryModel;
import com.ralsadex.pustaka.model.GalleryModel;
import com.ralsadex.pustaka.utils.MHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogJsonParser {

    final static public String TAG = CatalogJsonParser.class.getName();

    public static GalleryModel getItemList(Context context, CategoryModel category) {

        DatabaseHandler dbHandler = new DatabaseHandler(context);

        // This folder is the prefix of the database lookup key below. The lookups run whether or
        // not the folder could be created.
        File path = Environment.getExternalStorageDirectory();
        File directory = new File(path.getAbsolutePath()+"/pustaka");

        boolean directoryCreated = (directory.exists() && directory.isDirectory());
        if(!directoryCreated){
            directoryCreated = directory.mkdirs();
        }

        GalleryModel gallery = null;
        try{

            MHttpClient client = new MHttpClient();
            // send to server
            String jsonString = client.getJsonResponse(category.getUrl());

            // A null reply returns null, with no gallery at all.
            if(jsonString == null)
                return null;

            JSONObject jsObj = new JSONObject(jsonString);

            // A missing or JSON-null result leaves gallery null, which looks to the caller the
            // same as a failed request.
            if(jsObj != null && !jsObj.isNull("result")) {

                gallery = new GalleryModel();

                JSONArray jsArray = jsObj.getJSONArray("result");

                if(jsArray != null) {

                    List<CatalogModel> catalogs = new ArrayList<>();
                    for (int i = 0; i < jsArray.length(); i++) {
                        try {
                            JSONObject jsonItem = jsArray.getJSONObject(i);
                            // The id names the local file. For id 42, the lookup key is the
                            // folder's absolute path followed by /42.pdf.
                            String id = jsonItem.getString("id");

                            CatalogModel catalog = dbHandler.getCatalogItem(directory.getAbsolutePath() + "/" + id + ".pdf");

                            // A stored item marked installed is used untouched, so its local
                            // fields win over the server's. An absent item or one not installed is
                            // rebuilt from the JSON.
                            if(catalog == null || catalog.getInstalled() == 0) {

                                String author = jsonItem.getString("author");
                                String publisher = jsonItem.getString("publisher");
                                String release = jsonItem.getString("release");

                                catalog = new CatalogModel();
                                catalog.setId(id);
                                catalog.setAuthor(author);
                                catalog.setPublisher(publisher);
                                catalog.setDate(release);
                                catalog.setCategory(category.getTitle());
                                catalog.setTitle(jsonItem.getString("title"));
                                // Every rebuilt item starts as not installed, whatever the
                                // database held.
                                catalog.setInstalled(0);
                                catalog.setUrl(jsonItem.getString("url"));
                                catalog.setCover(jsonItem.getString("cover"));

                                // The price arrives as a string. A non-numeric value throws
                                // NumberFormatException, which leaves this item out.
                                if (!jsonItem.isNull("price")) {
                                    String price = jsonItem.getString("price");
                                    catalog.setPrice(Integer.parseInt(price));
                                }

                                // Each rebuilt item gets the page-level more URL, the same value
                                // given to the gallery below.
                                if (!jsObj.isNull("more")) {
                                    String urlMore = jsObj.getString("more");
                                    catalog.setUrlMore(urlMore);
                                }
                            }

                            // Stored and rebuilt items share one list, in the order the server
                            // sent them.
                            catalogs.add(catalog);
                        } catch (Exception e) {
                            // One bad item (a missing key or a non-numeric price) is left
                            // out, and the rest of the page is kept.
                            Log.e(TAG, category.getUrl() + " item " + i + " >> " + e.getMessage());
                        }

                    }

                    gallery.setCatalogs(catalogs);

                    // No more key marks the last page, and urlMore stays unset.
                    if(!jsObj.isNull("more")) {
                        gallery.setUrlMore(jsObj.getString("more"));
                    }
                }
            }

        }catch (Exception e){
            // Any other failure (network, a reply that is not JSON) is only logged.
            Log.e(TAG, category.getUrl() +" >> "+e.getMessage() );
        }

        // Null after an early exit or a failure before the gallery exists. If getJSONArray throws
        // after the gallery is made, the gallery is returned without catalogs set.
        return gallery;

    }
}
