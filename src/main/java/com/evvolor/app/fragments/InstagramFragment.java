/*
 * Lets the user sign in to Instagram in a WebView and pick photos from their recent media in a
 * paged grid. Lifecycle and network callbacks talk through the default EventBus with three private
 * events: LoadPhotos fetches the page at cursorUrl, ShowPhotos refreshes and shows the grid, and
 * ReloadInstagramPage clears the state and shows the authorization page. The login redirect
 * carries a code that requestToken trades for an access token and user id, which are stored in
 * shared preferences and build the first cursorUrl. Events reach the handlers only between
 * onResume and onPause, while the fragment is registered on the bus.
 */
package com.evvolor.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.evvolor.app.R;
import com.evvolor.app.activities.GalleryActivityNew;
import com.evvolor.app.adapters.NetworkImageAdapter;
import com.evvolor.app.beans.Image;
import com.evvolor.app.beans.NetworkImage;
import com.evvolor.app.beans.json.InstagramJson;
import com.evvolor.app.beans.json.InstagramJsonAccessToken;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.provider.ImagesProvider;
import com.evvolor.app.utils.AsyncImageCopy;
import com.evvolor.app.utils.InstagramApiConnector;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows Instagram photos in a grid, or the Instagram login page when no access token is stored.
 * Network callbacks run off the main thread, so they only post to it: all view changes happen in
 * the onEventMainThread handlers, and a page joins the photo list there too.
 */
public class InstagramFragment extends Fragment {
    private static final String TAG = InstagramFragment.class.getSimpleName();

    /**
     * One client serves both the token exchange and every page request.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Set in onAttach; the WebViewClient, requestToken and the reload handler all read strings
     * through it.
     */
    private Context context;
    private EventBus bus = EventBus.getDefault();
    private SharedPreferences sharedPreferences;
    /**
     * Null means no usable login: onResume then shows the authorization page instead of loading
     * photos.
     */
    private String accessToken;
    private String userId;
    /**
     * URL of the next page to fetch; null once the last page has been read, so LoadPhotos only
     * logs.
     */
    private String cursorUrl;
    private Gson gson = new Gson();
    private InstagramApiConnector instagramApi = new InstagramApiConnector();

    private ImagesProvider imagesProvider;
    private NetworkImageAdapter networkImageAdapter;

    /**
     * The same list object is handed to the adapter in onCreate and to the album in onAttach, so
     * adding or clearing here reaches both once notifyDataSetChanged runs.
     */
    private List<Image> instagramImages = new ArrayList<>();
    // Item count at the last page request; a new login starts it again at 0.
    private int loadingStart = 0;

    @Bind(R.id.instagram_login_page)
    WebView instagramLoginPage;

    @Bind(R.id.instagramImagesGridView)
    GridView instagramImagesGridView;

    //so that we don't reload the photos after returning to app and displaying this fragment again
    private boolean initialPageLoaded = false;

    private DatabaseHandler dbHandler;

    public InstagramFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.instagram_fragment, container, false);

        ButterKnife.bind(this, view);

        instagramImagesGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Example: with loadingStart 0 and 30 items, firstVisibleItem 18 plus 12 visible
                // reaches 30, so one request goes out and loadingStart becomes 30; further scroll
                // events at the end send nothing until the list grows past 30. The first test also
                // keeps an empty grid from requesting.
                if(totalItemCount > loadingStart && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    Log.e(TAG, "Loading more photos");
                    loadingStart = totalItemCount;
                    bus.post(new LoadPhotos());
                }
            }
        });

        // The adapter exists already because onCreate runs before onCreateView.
        instagramImagesGridView.setAdapter(networkImageAdapter);

        instagramLoginPage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the redirect URI is handled here; any other URL is loaded in the same view,
                // and returning true stops the WebView from loading it on its own.
                if (url.startsWith(context.getString(R.string.instagram_redirect_uri))) {
                    Uri uri = Uri.parse(url);
                    String error = uri.getQueryParameter("error");
                    String error_reason = uri.getQueryParameter("error_reason");
                    String error_description = uri.getQueryParameter("error_description");
                    String code = uri.getQueryParameter("code");
                    // A missing or empty code counts as a failed login, and the reset clears
                    // cookies so the next attempt starts without the old session.
                    if (!TextUtils.isEmpty(code)) {
                        requestToken(code);
                    } else {
                        Log.e(TAG, "Error during Instagram login. Error: " + error +
                                " reason: " + error_reason +
                                " description: " + error_description);
                        bus.post(new ReloadInstagramPage(true));
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHandler = new DatabaseHandler(getActivity().getApplicationContext());
        networkImageAdapter = new NetworkImageAdapter(getActivity(),instagramImages);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        accessToken = sharedPreferences.getString("INSTAGRAM_ACCESS_TOKEN", null);
        userId = sharedPreferences.getString("INSTAGRAM_USER_ID", null);
        // Rebuilds the first page URL from stored credentials so onResume can load photos without
        // a new login.
        if(accessToken != null && userId != null && !initialPageLoaded) {
            resetCursorUrl();
        }
    }

    private void requestToken(String code) {
        // Exchanges the authorization code for a token; redirect_uri must match the one sent in
        // the authorize URL built by the reload handler.
        RequestBody formBody = new FormEncodingBuilder()
                .add("client_id", context.getString(R.string.instagram_client_id))
                .add("client_secret", context.getString(R.string.instagram_client_secret))
                .add("grant_type", "authorization_code")
                .add("redirect_uri", context.getString(R.string.instagram_redirect_uri))
                .add("code", code)
                .build();

        Request request = new Request.Builder()
                .url("https://api.instagram.com/oauth/access_token")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, "Exception during token request: " + e);
                bus.post(new ReloadInstagramPage(true));
            }

            @Override
            public void onResponse(Response response) {
                if(!response.isSuccessful()) {
                    Log.e(TAG, "Bad response code: " + response);
                    bus.post(new ReloadInstagramPage(true));
                } else {
                    try {
                        String responseJson = response.body().string();
                        InstagramJsonAccessToken instagramJsonAccessToken = gson.fromJson(responseJson, InstagramJsonAccessToken.class);
                        accessToken = instagramJsonAccessToken.accessToken;
                        // Read before the token is stored, so an answer without a user stores
                        // nothing.
                        userId = instagramJsonAccessToken.user.id;
                        // Both values are stored only after parsing succeeds, so a failed exchange
                        // leaves the previous preferences as they were.
                        sharedPreferences.edit().putString("INSTAGRAM_ACCESS_TOKEN", accessToken).commit();
                        sharedPreferences.edit().putString("INSTAGRAM_USER_ID", userId).commit();
                        // Points the cursor at the first page before LoadPhotos fetches it.
                        resetCursorUrl();
                        bus.post(new LoadPhotos());

                    } catch (Exception e) {
                        Log.e(TAG, "Exception during processing response: " + e);
                        bus.post(new ReloadInstagramPage(true));
                    }
                }
            }
        });
    }

    private void resetCursorUrl() {
        cursorUrl = "https://api.instagram.com/v1/users/" + userId + "/media/recent?access_token=" + accessToken;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        imagesProvider = ImagesProvider.getInstance(activity);
        // The album takes the fragment's list, so pages added later show up in the album as well.
        imagesProvider.instagramAlbum.setImages(instagramImages);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering first lets the event posted just below reach this fragment's handlers.
        bus.register(this);
        // No token shows the login page with cookies kept; a token with a page already loaded just
        // redisplays the grid; otherwise the first page is fetched.
        if(accessToken == null) {
            bus.post(new ReloadInstagramPage(false));
        } else if(initialPageLoaded) {
            bus.post(new ShowPhotos());
        } else {
            bus.post(new LoadPhotos());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /**
     * Carries no data; the handler reads cursorUrl itself.
     */
    private static class LoadPhotos {
    }

    private static class ShowPhotos {
    }

    /**
     * clearCookies is true after any failure and false when onResume merely finds no token.
     */
    private static class ReloadInstagramPage {
        public final boolean clearCookies;

        private ReloadInstagramPage(boolean clearCookies) {
            this.clearCookies = clearCookies;
        }
    }

    /**
     * Hides the login page even when nothing is left to load.
     */
    public void onEventMainThread(LoadPhotos event) {
        instagramLoginPage.setVisibility(View.GONE);
        if(cursorUrl == null) {
            Log.i(TAG,"No more photos to load");
        } else {
            // the query string carries the access token, so only the path is logged
            Log.i(TAG,"Loading photos from: " + Uri.parse(cursorUrl).getPath());
            Request request = new Request.Builder().url(cursorUrl).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e(TAG, "Exception during photos load: " + e);
                    bus.post(new ReloadInstagramPage(true));
                }

                @Override
                public void onResponse(Response response) {
                    if(!response.isSuccessful()) {
                        Log.e(TAG, "Bad response code: " + response.code());
                        bus.post(new ReloadInstagramPage(true));
                    } else {
                        try {
                            String responseJson = response.body().string();
                            InstagramJson instagramJson = instagramApi.parse(responseJson);
                            // Images are built against the fragment's Instagram album, the one
                            // sharing instagramImages.
                            final List<Image> page = instagramApi.getInstagramImagesFromJson(instagramJson,imagesProvider.instagramAlbum);
                            // From here on onResume shows the kept photos instead of fetching
                            // again.
                            initialPageLoaded = true;
                            // A missing pagination block or an empty next_url ends paging by
                            // setting cursorUrl to null.
                            if(instagramJson.pagination != null && !TextUtils.isEmpty(instagramJson.pagination.next_url)) {
                                cursorUrl = instagramJson.pagination.next_url;
                            } else {
                                cursorUrl = null;
                            }
                            // The grid reads the list on the main thread, so the page joins it
                            // there before the photos are shown.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    instagramImages.addAll(page);
                                    bus.post(new ShowPhotos());
                                }
                            });
                        } catch (IOException e) {
                            Log.e(TAG, "Exception during photos load: " + e);
                            bus.post(new ReloadInstagramPage(true));
                        }
                    }
                }
            });
        }
    }

    /**
     * Needed after every list change so the grid redraws from the shared list.
     */
    public void onEventMainThread(ShowPhotos event) {
        instagramImagesGridView.setVisibility(View.VISIBLE);
        instagramLoginPage.setVisibility(View.GONE);
        networkImageAdapter.notifyDataSetChanged();
    }


    /**
     * Also clears the list and resets loadingStart, so after the next login paging starts from an
     * empty grid.
     */
    public void onEventMainThread(ReloadInstagramPage event) {
        instagramLoginPage.setVisibility(View.VISIBLE);
        instagramImagesGridView.setVisibility(View.GONE);
        // The next login lists its photos from the first page on; until it succeeds, onResume
        // shows this page again.
        accessToken = null;
        instagramImages.clear();
        loadingStart = 0;
        networkImageAdapter.notifyDataSetChanged();
        // Removing all cookies makes the WebView forget the previous Instagram session before the
        // page loads.
        if(event.clearCookies) {
            CookieManager instance = CookieManager.getInstance();
            instance.removeAllCookie();
        }
        // Asks for an authorization code; Instagram then redirects to the redirect URI, which
        // shouldOverrideUrlLoading intercepts.
        instagramLoginPage.loadUrl("https://instagram.com/oauth/authorize/?client_id="
                        + context.getString(R.string.instagram_client_id)
                        + "&response_type=code" +
                        "&redirect_uri=" + context.getString(R.string.instagram_redirect_uri));
    }

    @OnItemClick(R.id.instagramImagesGridView)
    public void onImageClick(int position, View view) {
        // The adapter item at the clicked position is taken to be a NetworkImage; view is the
        // clicked cell, which holds the selection marker and progress views.
        NetworkImage image = (NetworkImage) instagramImagesGridView.getAdapter().getItem(position);
        View imageButton = view.findViewById(R.id.gridItemImageButton);
        View downloadingProgress = view.findViewById(R.id.downloadingProgress);
        ImageLoader instance = ImageLoader.getInstance();
        // Finds the thumbnail's file in the image loader's disk cache; it is only used by the copy
        // task below.
        File cacheFile = DiskCacheUtils.findInCache(image.thumbnailUrl, instance.getDiskCache());
        // Deselecting happens right here: hide the marker, lower the album count, tell the gallery
        // to recount and delete the image's database row. Otherwise the cache file, image and cell
        // views are handed to AsyncImageCopy, and this method changes no selection state itself.
        if(image.isSelected()) {
            image.setSelected(false);
            imageButton.setVisibility(View.INVISIBLE);

            imagesProvider.instagramAlbum.decreaseImageCount();
            bus.post(new GalleryActivityNew.RecalculateNumberOfSelectedImages());
            dbHandler.deletePhoto(image.getDatabaseId());
        } else {
            new AsyncImageCopy(getActivity().getApplicationContext(), dbHandler, cacheFile, image, imageButton,
                    downloadingProgress).execute();
        }
    }
}
