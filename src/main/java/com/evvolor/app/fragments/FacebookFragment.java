/*
 * Lets the user sign in to Facebook and pick photos from their albums. Session changes, reported
 * through UiLifecycleHelper's callback and rechecked on each resume, drive onSessionStateChange,
 * which starts the first albums request or clears everything on logout. Album pages are fetched
 * with OkHttp, parsed with Gson into FacebookAlbum and NetworkImage objects, and appended on the
 * UI thread to the album list held by ImagesProvider, which the album grid shows; scrolling to its
 * end fetches the next page. Tapping an album swaps in a photo grid for it, tapping a photo
 * selects or deselects it, and back returns to the albums.
 */
package com.evvolor.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.evvolor.app.R;
import com.evvolor.app.activities.GalleryActivityNew;
import com.evvolor.app.adapters.FacebookAlbumAdapter;
import com.evvolor.app.adapters.FacebookImageAdapter;
import com.evvolor.app.beans.FacebookAlbum;
import com.evvolor.app.beans.Image;
import com.evvolor.app.beans.NetworkImage;
import com.evvolor.app.beans.json.FacebookJsonAlbum;
import com.evvolor.app.beans.json.FacebookJsonAlbums;
import com.evvolor.app.beans.json.FacebookJsonImage;
import com.evvolor.app.beans.json.FacebookJsonPhoto;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.provider.ImagesProvider;
import com.evvolor.app.utils.AsyncImageCopy;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Through FragmentBackListener, onBackPressed takes the back press while an album's photos are
 * shown.
 */
public class FacebookFragment extends Fragment implements FragmentBackListener {
    private static final String TAG = FacebookFragment.class.getSimpleName();
    private Gson gson = new Gson();
    /**
     * One client serves every album page request.
     */
    private final OkHttpClient okHttp = new OkHttpClient();

    private UiLifecycleHelper uiHelper;
    /**
     * Default bus; deselecting a photo posts a recount of selected images on it.
     */
    private EventBus bus = EventBus.getDefault();
    private DatabaseHandler dbHandler;

    @Bind(R.id.albumsGridView)
    GridView albumsGridView;
    @Bind(R.id.imagesGridView)
    GridView imagesGridView;
    @Bind(R.id.authButton)
    LoginButton authButton;

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Set when the first album page is asked for. After that, a reopened session re-shows the
     * albums already held instead of fetching again; a failed first page or a logout clears it.
     */
    private boolean initialPageLoaded = false;
    /**
     * Next album page to fetch: resetUrl sets the first page, each parsed page replaces it with
     * its paging.next, and scroll loading asks for nothing while it is null.
     */
    private String url;

    private Session fbSession;
    private FacebookAlbumAdapter facebookAlbumAdapter;
    private List<FacebookAlbum> albums = new ArrayList<FacebookAlbum>();
    private ImagesProvider imagesProvider;
    /**
     * Item count at the last photo page request for the album shown; onAlbumClick starts it again
     * at 0 for each album opened.
     */
    private int photosLoadingStart = 0;
    /**
     * Item count at the last album page request. It stops one scroll to the bottom from starting
     * several requests; a failed request or a logout sets it back to 0.
     */
    private int loadingStart = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created here and each lifecycle call below is forwarded to it, which is
        // why onResume, onPause, onDestroy, onSaveInstanceState and onActivityResult all pass
        // their calls on.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
        dbHandler = new DatabaseHandler(getActivity().getApplicationContext());
        imagesProvider = ImagesProvider.getInstance(getActivity().getApplicationContext());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook_login, container, false);
        ButterKnife.bind(this, view);
        // Tying the button to this fragment and asking for user_photos lets the login result come
        // back through this fragment's onActivityResult, which passes it to uiHelper.
        authButton.setFragment(this);
        authButton.setReadPermissions(Arrays.asList("user_photos"));
        // The adapter gets the provider's album list, the same list that responses append to and
        // logout clears, each followed by notifyDataSetChanged.
        facebookAlbumAdapter = new FacebookAlbumAdapter(getActivity(), imagesProvider.getFacebookAlbums());
        albumsGridView.setAdapter(facebookAlbumAdapter);
        albumsGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once per growth of the list: with 25 albums and loadingStart 0, reaching
                // the last item sets loadingStart to 25 and asks for a page; further scroll events
                // at 25 items do nothing until the page lands and the count passes 25.
                if (totalItemCount > loadingStart && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    Log.i(TAG, "Loading more albums");
                    // The count advances even when url is null, in which case no request starts.
                    loadingStart = totalItemCount;
                    if (url != null) {
                        getMoreFbAlbums();
                    }
                }
            }
        });
        imagesGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Same one-load-per-growth rule as the albums grid, for photo pages, counted from the
            // open album's start.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > photosLoadingStart && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    Log.i(TAG, "Loading more facebook photos");
                    photosLoadingStart = totalItemCount;
                    ((FacebookImageAdapter) imagesGridView.getAdapter()).loadMore();
                }
            }
        });
        return view;
    }

    @OnItemClick(R.id.albumsGridView)
    public void onAlbumClick(int position) {
        FacebookAlbum album = (FacebookAlbum) albumsGridView.getAdapter().getItem(position);
        GalleryActivityNew activity = (GalleryActivityNew) getActivity();
        // Each album counts its photo pages from zero, so the first scroll to the end of its grid
        // can load more.
        photosLoadingStart = 0;
        // A fresh adapter per album; the photo grid replaces the albums grid until back is
        // pressed.
        imagesGridView.setAdapter(new FacebookImageAdapter(activity, album));
        albumsGridView.setVisibility(View.GONE);
        imagesGridView.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setTitle(album.getDisplayName());
        activity.showBackInActionBar(true);
    }

    @OnItemClick(R.id.imagesGridView)
    public void onImageClick(int position, View view) {
        NetworkImage image = (NetworkImage) imagesGridView.getAdapter().getItem(position);
        View imageButton = view.findViewById(R.id.gridItemImageButton);
        View downloadingProgress = view.findViewById(R.id.downloadingProgress);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The thumbnail's file in the image loader's disk cache, handed to the copy task.
        File cacheImage = DiskCacheUtils.findInCache(image.thumbnailUrl, imageLoader.getDiskCache());
        // Deselecting undoes the selection here: hides the check button, lowers the album's count,
        // asks for a recount and deletes the photo's database row.
        if (image.isSelected()) {
            image.setSelected(false);
            imageButton.setVisibility(View.INVISIBLE);
            image.album.decreaseImageCount();
            bus.post(new GalleryActivityNew.RecalculateNumberOfSelectedImages());
            dbHandler.deletePhoto(image.getDatabaseId());
        } else {
            // Selecting is left to AsyncImageCopy, which receives the button and progress view of
            // the tapped cell.
            new AsyncImageCopy(getActivity().getApplicationContext(), dbHandler, cacheImage, image, imageButton, downloadingProgress).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A session that opened or closed while the fragment was paused is reported again here, so
        // the views match it; sessions in other states are left to the callback.
        Session session = Session.getActiveSession();
        if (session != null &&
                (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
        uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Opened: keep the session, hide login, load the first page or re-show cached albums. Closed:
     * show login, hide both grids and drop the albums. The menu is rebuilt either way so logout shows only with an
     * open session.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            fbSession = session;
            Log.i(TAG, "Logged in...");
            authButton.setVisibility(View.GONE);
            if (!initialPageLoaded) {
                // Set before the answer, so a second opened report meanwhile asks for nothing more.
                initialPageLoaded = true;
                resetUrl();
                getMoreFbAlbums();
            } else {
                albumsGridView.setVisibility(View.VISIBLE);
                facebookAlbumAdapter.notifyDataSetChanged();
            }
        } else if (state.isClosed()) {
            Log.i(TAG, "Logged out...");
            authButton.setVisibility(View.VISIBLE);
            albumsGridView.setVisibility(View.GONE);
            imagesGridView.setVisibility(View.GONE);
            // The next login, maybe of another account, lists its own albums from the first page.
            initialPageLoaded = false;
            loadingStart = 0;
            imagesProvider.getFacebookAlbums().clear();
            facebookAlbumAdapter.notifyDataSetChanged();
        }
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (fbSession != null && fbSession.isOpened()) {
            inflater.inflate(R.menu.facebook_fragment, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.facebook_logout:
                if (fbSession != null) {
                    // Closing the session reports the closed state through callback, and
                    // onSessionStateChange then resets the views and album list.
                    fbSession.closeAndClearTokenInformation();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Requests url asynchronously. Parsing runs on OkHttp's thread, including the url update in
     * getFacebookAlbumsFromJson. View changes are posted to the UI thread and dropped once the
     * fragment is detached. A failure or an error answer is told to the user, and the page is
     * asked for again on the next scroll to the end, or for the first page on the next resume.
     */
    private void getMoreFbAlbums() {
        // Kept so the failure handler can tell whether url has been reset since this request.
        final String requestedUrl = url;
        // url is non-null here: the scroll listener checks it, and session opening sets it through
        // resetUrl first.
        final Request request = new Request.Builder().url(url).build();
        okHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, "Exception during albums load: " + e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A request of an earlier login, whose url has been reset since,
                            // changes nothing.
                            if (requestedUrl.equals(url)) {
                                loadingStart = 0;
                                initialPageLoaded = !imagesProvider.getFacebookAlbums().isEmpty();
                                Toast.makeText(albumsGridView.getContext(), R.string.facebook_albums_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // An error status takes the failure path, so the user sees the same message
                    // and the counters reset.
                    onFailure(request, new IOException("Bad response code: " + response.code()));
                    return;
                }
                // Reads the whole body, then parses it on this background thread.
                String jsonFbResponse = response.body().string();
                FacebookJsonAlbums fromJson = gson.fromJson(jsonFbResponse, FacebookJsonAlbums.class);
                final List<FacebookAlbum> albums = getFacebookAlbumsFromJson(fromJson);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appending to the provider's list and notifying the adapter both
                            // happen on the UI thread, where the grid reads that list.
                            imagesProvider.getFacebookAlbums().addAll(albums);
                            albumsGridView.setVisibility(View.VISIBLE);
                            facebookAlbumAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the first albums page URL: the Graph API albums path plus form-encoded fields and
     * access_token parameters. fbSession must already be set, as onSessionStateChange does just
     * before calling it.
     */
    private void resetUrl() {
        url = "https://graph.facebook.com/v2.2/me/albums?";
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("fields", "name,photos{source,images},cover_photo"));
        params.add(new BasicNameValuePair("access_token", fbSession.getAccessToken()));
        String paramString = URLEncodedUtils.format(params, "utf-8");
        url += paramString;
    }

    /**
     * Turns one parsed page into albums, also advancing url to the page's paging.next. Returns an
     * empty list, without touching url, when the page is null or has no data.
     */
    private List<FacebookAlbum> getFacebookAlbumsFromJson(FacebookJsonAlbums fbJsonAlbums) {
        List<FacebookAlbum> albums = new ArrayList<FacebookAlbum>();
        if (fbJsonAlbums == null || fbJsonAlbums.data == null || fbJsonAlbums.data.length == 0) return albums;
        if (fbJsonAlbums.paging != null) {
            url = fbJsonAlbums.paging.next;
        }
        for (FacebookJsonAlbum fbAlbum : fbJsonAlbums.data) {
            FacebookAlbum album = new FacebookAlbum(fbAlbum.name, fbAlbum.cover_photo);
            List<Image> images = new ArrayList<Image>();
            // Albums without photos are left out of the result.
            if (fbAlbum.photos != null && fbAlbum.photos.data != null && fbAlbum.photos.data.length != 0) {
                for (FacebookJsonPhoto photo : fbAlbum.photos.data) {
                    try{
                        if (fbAlbum.photos.paging != null) {
                            // Each album keeps the URL of its next photos page.
                            album.setNextPhotosPageUrl(fbAlbum.photos.paging.next);
                        }
                        NetworkImage image = getFacebookImage(album, photo);
                        images.add(image);
                    }catch (NumberFormatException e){
                        Log.e(TAG, "Incorrect photo id: " + photo.id);
                    }
                }
                album.setImages(images);
                albums.add(album);
            }
        }
        return albums;
    }

    /**
     * Builds a NetworkImage from one photo: its numeric id, the album's display name, the source
     * of its tallest size as the full-size URL, the photo's own source, and the album. With no
     * sizes listed, the full-size URL stays null.
     */
    public static NetworkImage getFacebookImage(FacebookAlbum album, FacebookJsonPhoto photo) {
        // Throws NumberFormatException for a non-numeric id; getFacebookAlbumsFromJson catches it.
        long photoId = Long.valueOf(photo.id);
        FacebookJsonImage[] images = photo.images;
        String fullSizeImage = null;
        if (images.length > 0) {
            // Tallest image first
            Arrays.sort(images, new Comparator<FacebookJsonImage>() {
                @Override
                public int compare(FacebookJsonImage lhs, FacebookJsonImage rhs) {
                    // Descending by height: sizes of 480, 960 and 130 end up as 960, 480, 130. The
                    // photo's own array is reordered in place.
                    return rhs.height - lhs.height;
                }
            });
            fullSizeImage = images[0].source;
        }
        NetworkImage image = new NetworkImage(photoId, album.getDisplayName(), fullSizeImage, photo.source, album);
        return image;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the activity handle back when the albums are already showing;
        // otherwise back closes the album's photos and calls showBackInActionBar(false).
        if (albumsGridView.getVisibility() == View.VISIBLE) {
            return false;
        }

        albumsGridView.setVisibility(View.VISIBLE);
        imagesGridView.setVisibility(View.GONE);
        ((GalleryActivityNew) getActivity()).showBackInActionBar(false);
        return true;
    }
}
