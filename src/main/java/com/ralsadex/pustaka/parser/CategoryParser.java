/*
 * Scrapes category links from the HTML page at url. It takes the links inside the first
 * div.tingkatmdl and keeps only those whose href lies under url plus a slash. The result is null
 * if the block is missing, has no links, or the fetch fails. It is an empty list when links exist
 * but none match.
 */
package com.ralsadex.pustaka.parser;

import android.content.Context;
import android.util.Log;

import com.ralsadex.pustaka.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CategoryParser {

    final static public String TAG = CategoryParser.class.getName();

    public static List<CategoryModel> getItemList(Context context, String url) {

        List<CategoryModel> categories = null;
        try{

            Document doc = Jsoup.connect(url).timeout(10 * 1000).get();
            // Only the first matching div is read, and any later ones are ignored.
            Element item = doc.select("div.tingkatmdl").first();

            if(item != null) {
                Elements categoryElements = item.select("li > a");
                if(categoryElements != null && categoryElements.size() > 0) {

                    categories = new ArrayList<>();
                    for (Element category : categoryElements) {
                        String href = category.attr("href");
                        // The raw href is compared, so a relative href never matches. With url
                        // x/sd, x/sd/kelas1 is kept, while x/sd itself and x/smp/kelas1 are
                        // dropped.
                        if (href.startsWith(url + "/")) {
                            CategoryModel catModel = new CategoryModel();
                            catModel.setTitle(category.text());
                            catModel.setUrl(category.attr("href"));

                            categories.add(catModel);
                        }
                    }
                }
            }

        }catch (Exception e){
            // Failures, including the ten-second timeout, are only logged.
            Log.e(TAG, "Exception >> " + e.getMessage());
        }

        return categories;

    }
}
