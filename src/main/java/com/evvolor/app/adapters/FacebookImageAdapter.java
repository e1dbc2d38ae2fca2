/*
 * Adds paging over a Facebook album's photos to the network image grid. The grid's list is the one
 * the album returns from getImages, and the next-page URL starts from the album. Each loadMore
 * call fetches that URL asynchronously with OkHttp and parses the page with Gson. It then stores
 * the following page's URL back on the album and appends the converted photos on the UI thread. A
 * null URL means there are no more pages.
 */
package com.evvolor.app.adapters;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.evvolor.app.beans.FacebookAlbum;
import com.evvolor.app.beans.NetworkImage;
import com.evvolor.app.beans.json.FacebookJsonPhoto;
import com.evvolor.app.beans.json.FacebookJsonPhotos;
import com.evvolor.app.fragments.FacebookFragment;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class FacebookImageAdapter extends NetworkImageAdapter {

    private static final String TAG = FacebookImageAdapter.class.getSimpleName();

    OkHttpClient okHttp = new OkHttpClient();
    Gson gson = new Gson();

    private String nextUrl;
    private FacebookAlbum facebookAlbum;

    public FacebookImageAdapter(Activity activity, FacebookAlbum facebookAlbum) {
        // The list from getImages is handed to the base class as it is, so images appended by
        // loadMore go into that same list.
        super(activity, facebookAlbum.getImages());
        this.facebookAlbum = facebookAlbum;
        this.nextUrl = facebookAlbum.getNextPhotosPageUrl();
    }

    public void loadMore() {
        if (nextUrl == null) {
            Log.i(TAG, "No more facebook images in album");
        } else {
            Request request = new Request.Builder().url(nextUrl).build();

            // enqueue returns at once. A failed request leaves nextUrl unchanged, so a later
            // loadMore call asks for the same page again, and calls made before a response arrives
            // also request that same URL.
            okHttp.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String resJson = response.body().string();

                    final FacebookJsonPhotos facebookJsonPhotos = gson.fromJson(resJson, FacebookJsonPhotos.class);

                    // A missing paging section or a null "next" there marks the final page. The
                    // album keeps it, so an album opened again goes on from here.
                    nextUrl = facebookJsonPhotos.paging != null ? facebookJsonPhotos.paging.next : null;
                    facebookAlbum.setNextPhotosPageUrl(nextUrl);

                    // OkHttp calls onResponse on a background thread, so the list the grid reads
                    // grows and the adapter is notified on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each JSON photo is converted with the album by
                            // FacebookFragment.getFacebookImage and appended in page order.
                            for (FacebookJsonPhoto photo : facebookJsonPhotos.data) {
                                NetworkImage facebookImage = FacebookFragment.getFacebookImage(facebookAlbum, photo);
                                images.add(facebookImage);
                            }
                            notifyDataSetChanged();
                        }
                    });

                }
            });
        }
    }
}
