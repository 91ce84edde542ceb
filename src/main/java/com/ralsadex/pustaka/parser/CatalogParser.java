/*
 * Scrapes one category's HTML page with Jsoup and makes a CatalogModel from each table.buku block.
 * The models are returned in a GalleryModel together with the next-page link. Each book's download
 * code, the last path segment of its title link, builds both the local PDF path used for the
 * database lookup and the download URL. Books recorded as installed come from the database
 * unchanged. The rest are built from the page and marked not installed.
 */
package com.ralsadex.pustaka.parser;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.CatalogModel;
import com.ralsadex.pustaka.model.CategoryModel;
import com.ralsadex.pustaka.model.GalleryModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CatalogParser {

    final static public String TAG = CatalogParser.class.getName();

    public static GalleryModel getItemList(Context context, CategoryModel category) {

        DatabaseHandler dbHandler = new DatabaseHandler(context);

        File path = Environment.getExternalStorageDirectory();
        File directory = new File(path.getAbsolutePath()+"/pustaka");

        boolean directoryCreated = (directory.exists() && directory.isDirectory());
        if(!directoryCreated){
            directoryCreated = directory.mkdirs();
        }

        GalleryModel gallery = null;

        try{
            // The timeout is 10 * 1000 ms, that is ten seconds, and a timeout lands in the outer
            // catch.
            Document doc = Jsoup.connect(category.getUrl()).timeout(10 * 1000).get();
            Elements books = doc.select("table.buku");

            // A page without table.buku leaves gallery null.
            if(books != null && books.size() > 0){

                gallery = new GalleryModel();
                List<CatalogModel> catalogs = new ArrayList<>();


                for(Element book : books){
                    try {
                        Element downloadTitle = book.select("#BukuJudul > a").first();
                        // A book without a title link is skipped without a log entry.
                        if(downloadTitle != null){

                            String code = downloadTitle.attr("href");
                            // For an href of a/b/xyz, the last slash is at index 3, so the code is
                            // xyz. An href with no slash gives index -1, and the whole href
                            // becomes the code.
                            int downloadCodeIndex = code.lastIndexOf("/");
                            String downloadCode = code.substring(downloadCodeIndex + 1);


                            CatalogModel catalog = dbHandler.getCatalogItem(directory.getAbsolutePath() + "/" + downloadCode + ".pdf");

                            // Same rule as the JSON parser: an installed entry in the database
                            // wins, and anything else is rebuilt from the page.
                            if(catalog == null || catalog.getInstalled() == 0) {

                                catalog = new CatalogModel();
                                // Jsoup's select also matches the book table itself, so without a
                                // nested table last() returns the book table and its cells are
                                // read instead.
                                Element bookDesc = book.select("table").last();
                                if (bookDesc != null) {
                                    // Cells 3, 5 and 7 hold author, publisher and date. A table with
                                    // fewer than 8 cells throws and leaves this book out.
                                    Elements info = bookDesc.select("td");
                                    if (info != null) {
                                        catalog.setAuthor(info.get(3).text());
                                        catalog.setPublisher(info.get(5).text());
                                        catalog.setDate(info.get(7).text());
                                    }
                                }

                                catalog.setCategory(category.getTitle());
                                catalog.setTitle(downloadTitle.text());
                                catalog.setInstalled(0);
                                // The download URL is a fixed prefix plus the same code used for
                                // the local file name.
                                catalog.setUrl("http://bse.kemdikbud.go.id/download/fullbook/" + downloadCode);

                                // A book with no img.img_buku makes first() return null, so attr
                                // throws and leaves this book out.
                                Element bookCover = book.select("img.img_buku").first();
                                String src = bookCover.attr("src");
                                catalog.setCover(src);

                                // Every rebuilt book carries the page's next link, looked up again
                                // for each book.
                                Element pagination = doc.select("div.pagination").first();
                                if(pagination != null) {
                                    Element link = pagination.select("a").last();
                                    // Only a last pagination anchor whose text is > counts as a
                                    // next page. Otherwise urlMore stays unset.
                                    if(link != null && link.text().equalsIgnoreCase(">")){
                                        catalog.setUrlMore(link.attr("href"));
                                    }
                                }
                            }

                            catalogs.add(catalog);
                        }
                    } catch (Exception e) {
                        // One bad book (no cover, a short description table) is left out,
                        // and the rest of the page is kept.
                        Log.e(TAG, "Book >> " + e.getMessage());
                    }
                }

                // Catalogs are set even when every book was skipped, giving an empty list.
                gallery.setCatalogs(catalogs);

                // Same next-link rule as above, applied once to the gallery itself.
                Element pagination = doc.select("div.pagination").first();
                if(pagination != null) {
                    Element link = pagination.select("a").last();
                    if(link != null && link.text().equalsIgnoreCase(">")){
                        gallery.setUrlMore(link.attr("href"));
                    }
                }
            }

        }catch (Exception e){
            // Other failures (network, the page itself) are only logged.
            Log.e(TAG, "Exception >> " + e.getMessage());
        }

        // Null when the page had no books or the fetch or parse failed before the gallery was
        // made.
        return gallery;
    }
}
